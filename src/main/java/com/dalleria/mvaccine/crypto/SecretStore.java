/*
 * Holds a key, an IV and the latest ciphertext and plaintext for a CbcCipher round trip, plus
 * static string helpers. encrypt stores the ciphertext and decrypts it straight back into
 * plainBytes. decrypt rebuilds plainBytes from the stored ciphertext and turns them into a String
 * using a charset name from TextCodec.unscramble.
 */
package com.dalleria.mvaccine.crypto;

import java.io.UnsupportedEncodingException;

public final class SecretStore {
    String key;
    String iv;
    byte[] cipherText;
    byte[] plainBytes;

    public SecretStore() {
        super();
        this.key = "";
        this.iv = "";
    }

    public void encrypt(String text) {
        byte[] bytes = text.getBytes();
        CbcCipher cipher = new CbcCipher();
        try {
            this.cipherText = cipher.encrypt(bytes, this.key.getBytes(), this.iv.getBytes());
            cipher.encrypt(bytes, this.key.getBytes(), this.iv.getBytes());
            this.plainBytes = cipher.decrypt(this.cipherText, this.key.getBytes(), this.iv.getBytes());
            return;
        }
        catch(CryptoException e) {
            e.printStackTrace();
            return;
        }
    }

    public String decrypt() {
        CbcCipher cipher = new CbcCipher();
        try {
            this.plainBytes = cipher.decrypt(this.cipherText, this.key.getBytes(), this.iv.getBytes());
        }
        catch(CryptoException e) {
            e.printStackTrace();
        }

        // If decryption threw, plainBytes still holds whatever an earlier encrypt or decrypt left
        // there.
        try {
            return new String(this.plainBytes, TextCodec.unscramble(""));
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 从末尾开始, 交替与 0x44 和 0x24 异或还原字符串
    public static String unscramble(String encoded) {
        int length = encoded.length();
        char[] buffer = new char[length];
        // Pairs are taken from the end: for length 3, indexes 2, 1, 0 are XORed with 0x44, 0x24,
        // 0x44. For length 4, indexes 3 to 0 get 0x44, 0x24, 0x44, 0x24.
        int index = length - 1;

        while(index >= 0) {
            char current = encoded.charAt(index);
            int nextIndex = index - 1;
            buffer[index] = ((char)(current ^ 0x44));

            // For odd lengths the leftmost character is the last one handled, and the loop stops
            // here.
            if(nextIndex < 0) break;

            index = nextIndex - 1;
            buffer[nextIndex] = ((char)(encoded.charAt(nextIndex) ^ 0x24));
        }

        return new String(buffer);
    }

    /**
     * Returns its argument unchanged, as resolve and decodeSecret also do.
     */
    public static String decode(String encoded) {
        return encoded;
    }

    public static String resolve(String encoded) {
        return encoded;
    }

    public static String decodeSecret(String encoded) {
        return encoded;
    }
}
