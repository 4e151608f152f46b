package com.dalleria.mvaccine.crypto;

public final class a {

    public static String anyValidIdentifierName(String encoded) {
        return encoded;
    }
}
