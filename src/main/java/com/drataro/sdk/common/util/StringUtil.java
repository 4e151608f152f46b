package com.drataro.sdk.common.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** true when any element is empty */
    public static boolean isEmptyArr(String[] arr) {
        // A null array throws NullPointerException. An empty array gives false.
        for (String str : arr) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }
}
