package com.dalleria.mvaccine.crypto;

public final class TextCodec {

    public static String unscramble(String encoded) {
        return encoded;
    }
}
