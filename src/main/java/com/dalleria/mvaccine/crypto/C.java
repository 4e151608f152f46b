package com.dalleria.mvaccine.crypto;

public final class C {

    public static String decrypt(String encoded) {
        return encoded;
    }
}
