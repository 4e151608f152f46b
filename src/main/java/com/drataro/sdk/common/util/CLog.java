package com.drataro.sdk.common.util;

import android.util.Log;

/**
 * Log switch of the SDK: debug and info lines only in debug mode, errors always.
 */
public class CLog {
    private static String sTag = "PMS";
    private static boolean sDebug = false;

    public static void setTagName(String tag) {
        sTag = tag;
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        d(sTag, msg);
    }

    public static void i(String msg) {
        i(sTag, msg);
    }

    public static void e(String msg) {
        e(sTag, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
