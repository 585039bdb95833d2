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
        Log.v(TAG, caller(false));
    }

    /**
     * Logs the calling method, with its file and line when detailed.
     */
    public static void function(boolean detailed) {
        Log.v(TAG, caller(detailed));
    }

    private static String caller(boolean detailed) {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (!className.equals(MRGSLog.class.getName()) && !className.equals(Thread.class.getName())) {
                return detailed ? element.toString() : className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
            }
        }
        return "?";
    }
}
