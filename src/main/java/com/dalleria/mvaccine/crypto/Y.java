package com.dalleria.mvaccine.crypto;

public final class Y {

    public static String anyValidIdentifierName(String encoded) {
        return encoded;
    }
}
