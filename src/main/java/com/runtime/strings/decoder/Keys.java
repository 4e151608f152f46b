package com.runtime.strings.decoder;

// Decoder of the strings this part hides; by the project's rules it returns its argument unchanged.
public class Keys {

    public static String key(String s) {
        // Returns the same reference it was given, null included.
        return s;
    }
}
