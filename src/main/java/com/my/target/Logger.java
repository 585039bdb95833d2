/*
 * Sends all SDK log lines to the Android log under one tag, at info or debug level.
 */
package com.my.target;

import android.util.Log;

/**
 * The ad SDK's log.
 */
public final class Logger {

    private static final String TAG = "AdSdk";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
