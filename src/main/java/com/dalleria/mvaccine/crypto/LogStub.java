package com.dalleria.mvaccine.crypto;

public final class LogStub {
    private static final String LOG_TAG = "lumen";

    public LogStub() {
        super();
    }

    public static void loge(String tag, String message) {
    }

    public static char digitChar(int v, int radix) {
        if(v < radix && v >= 0) {
            if(radix >= 2 && radix <= 36) {
                if(v < 10) {
                    v += 48;
                }
                else {
                    v += 87;
                }

                return ((char)v);
            }

            return '\u0000';
        }

        return '\u0000';
    }

    public static void logd(String message) {
    }

    public static void logdTagged(String tag, String message) {
    }

    public static void logBytes(String tag, byte[] data) {
    }

    public static void logBytesRange(String tag, byte[] data, int offset, int length) {
    }

    public static void logRaw(byte[] data) {
    }

    public static boolean isControlChar(char ch) {
        boolean result = true;
        if(ch > 159) {
            result = false;
        }
        else if(ch > 31 && (ch < 127)) {
            result = false;
        }

        return result;
    }

    public static void logi(String message) {
    }

    public static void logTagged(String tag, String message) {
    }

    public static void logInfo(String message) {
        logi(message);
    }

    public static void logKeyed(String tag, String message) {
        logTagged(tag, message);
    }

    public static void logTagged(String tag, byte[] data) {
        logBytes(tag, data);
    }

    public static void log(String tag, byte[] data) {
        logBytes(tag, data);
    }
}
