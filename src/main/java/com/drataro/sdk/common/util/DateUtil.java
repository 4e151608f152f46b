package com.drataro.sdk.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static String now(String pattern) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // ASCII digits whatever the device locale is; the time zone is the device's.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** yyyyMMddHHmmss */
    public static String getNowDate() {
        return now("yyyyMMddHHmmss");
    }

    /** yyyyMMdd */
    public static String getNowDateMo() {
        return now("yyyyMMdd");
    }

    /** HHmmss */
    public static String getNowTime() {
        return now("HHmmss");
    }

    /** true when the digit time t1 is later than t2; false when either is not a number */
    public static boolean isTimeAfter(String t1, String t2) {
        try {
            // Both values must use the same pattern. Leading zeros are fine: "235959" > "000001"
            // is true. Null, non-digits or more than 19 digits all give false.
            return Long.parseLong(t1) > Long.parseLong(t2);
        } catch (Exception e) {
            return false;
        }
    }
}
