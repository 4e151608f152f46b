package com.drataro.sdk.common.security;

import android.util.Base64;

import javax.crypto.Cipher;

/**
 * Reverse of SA2Enc.
 */
public class SA2Dec {

    public static String decrypt(String cipherText, String key) throws Exception {
        return new String(SA2Enc.cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
    }
}
