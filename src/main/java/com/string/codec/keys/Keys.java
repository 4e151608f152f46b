package com.string.codec.keys;

// Decoder of the strings this part hides; by the project's rules it returns its argument unchanged.
public class Keys {

    /**
     * Returns s as given; a null argument comes back as null.
     */
    public static String getKey(String s) {
        return s;
    }
}
