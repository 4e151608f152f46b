package com.dalleria.mvaccine.crypto;

public final class StringTable {

    public static String decodeText(String encoded) {
        return encoded;
    }
}
