package com.WellaVik.mVaccine.b2b2c;

// Decoder of the strings this part hides; by the project's rules it returns its argument unchanged.
public class Labels {

    /**
     * Each of the three methods gives back the very string passed in, null included.
     */
    public static String get(String s) {
        return s;
    }

    public static String label(String s) {
        return s;
    }

    public static String getLabel(String s) {
        return s;
    }
}
