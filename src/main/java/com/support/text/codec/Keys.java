package com.support.text.codec;

// Decoder of the strings this part hides; by the project's rules it returns its argument unchanged.
public class Keys {

    /**
     * Returns s as given; a null argument comes back as null.
     */
    public static String decode(String s) {
        return s;
    }
}
