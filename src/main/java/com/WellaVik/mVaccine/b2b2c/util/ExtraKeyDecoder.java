package com.WellaVik.mVaccine.b2b2c.util;

// Decoder of the strings this part hides; by the project's rules it returns its argument unchanged.
public class ExtraKeyDecoder {

    /**
     * Returns the same reference it is given, so null stays null.
     */
    public static String getResourceKey(String s) {
        return s;
    }
}
