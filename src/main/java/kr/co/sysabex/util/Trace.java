/*
 * Logging helpers at five Android log levels. Each prefixes the message with the calling code's
 * file name and line number, read from a new exception's stack trace. The log tag is "sag"
 * followed by the caller's tag, so Trace.d("PushNotiReceiver", "start onReceive") logs under
 * "sagPushNotiReceiver" as "[PushNotiReceiver.java : N] start onReceive".
 */
package kr.co.sysabex.util;

import android.util.Log;

public class Trace {

    private final static String TAG = "sag";
    /**
     * A compile-time true, so every call builds a stack trace and logs.
     */
    private static final boolean DEBUG_MODE = true;

    public static void e(String callerClass, String logMsg) {
        if (DEBUG_MODE) {
            StackTraceElement[] traces = new Exception().getStackTrace();
            // Index 0 is this method itself, and index 1 is whoever called it.
            StackTraceElement trace = traces[1];
            Log.e(TAG + callerClass, String.format("[%s : %s] %s", trace.getFileName(), trace.getLineNumber(), logMsg));
        }
    }

    public static void w(String callerClass, String logMsg) {
        if (DEBUG_MODE) {
            StackTraceElement[] traces = new Exception().getStackTrace();
            StackTraceElement trace = traces[1];
            Log.w(TAG + callerClass, String.format("[%s : %s] %s", trace.getFileName(), trace.getLineNumber(), logMsg));
        }
    }

    public static void i(String callerClass, String logMsg) {
        if (DEBUG_MODE) {
            StackTraceElement[] traces = new Exception().getStackTrace();
            StackTraceElement trace = traces[1];
            Log.i(TAG + callerClass, String.format("[%s : %s] %s", trace.getFileName(), trace.getLineNumber(), logMsg));
        }
    }

    public static void d(String callerClass, String logMsg) {
        if (DEBUG_MODE) {
            StackTraceElement[] traces = new Exception().getStackTrace();
            StackTraceElement trace = traces[1];
            Log.d(TAG + callerClass, String.format("[%s : %s] %s", trace.getFileName(), trace.getLineNumber(), logMsg));
        }
    }

    /**
     * Like the other four levels, this reads frame 1, so a helper that wraps Trace would have its
     * own file and line reported instead of its caller's.
     */
    public static void v(String callerClass, String logMsg) {
        if (DEBUG_MODE) {
            StackTraceElement[] traces = new Exception().getStackTrace();
            StackTraceElement trace = traces[1];
            Log.v(TAG + callerClass, String.format("[%s : %s] %s", trace.getFileName(), trace.getLineNumber(), logMsg));
        }
    }
}
