// Stand-in for the Kakao SDK v1 sign-in service (not served): its log.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("Kakao", message);
    }

    public static void e(Throwable throwable) {
        Log.e("Kakao", String.valueOf(throwable), throwable);
    }
}
