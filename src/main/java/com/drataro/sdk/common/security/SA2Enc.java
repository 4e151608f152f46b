package com.drataro.sdk.common.security;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request/response cipher shared with the API server: AES (ECB, PKCS5 padding) with a 128-bit key taken from the
 * SHA-256 of the key string; the output is Base64 text.
 */
public class SA2Enc {

    static Cipher cipher(int mode, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"));
        return cipher;
    }

    public static String encode(String plain, String key) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
