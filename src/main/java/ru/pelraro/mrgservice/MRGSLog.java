package ru.pelraro.mrgservice;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class MRGSLog {
    static final String TAG = "MRGService";

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Verbose log of the SDK's inner steps.
     */
    public static void vp(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    /**
     * Logs the name of the method that calls it.
     */
    public static void function() {
        Log.v(TAG, caller());
    }

    /**
     * Logs the calling method, with its class and line when detailed.
     */
    public static void function(boolean detailed) {
        if (!detailed) {
            function();
            return;
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        Log.v(TAG, trace.length > 3 ? trace[3].toString() : "?");
    }

    private static String caller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace.length <= 4) {
            return "?";
        }
        String className = trace[4].getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + trace[4].getMethodName();
    }
}
