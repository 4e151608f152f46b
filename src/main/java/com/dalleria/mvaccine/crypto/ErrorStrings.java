package com.dalleria.mvaccine.crypto;

public final class ErrorStrings {

    public static String decode(String encoded) {
        return encoded;
    }

    public static String decodeText(String encoded) {
        return encoded;
    }

    public static String decodeString(String encoded) {
        return encoded;
    }

    public static String get(String encoded) {
        return encoded;
    }

    public static String lookup(String encoded) {
        return encoded;
    }
}
