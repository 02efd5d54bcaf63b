/*
 * Writes an error and its stack trace to Android's log under one tag.
 */
package com.welberex;

import android.util.Log;

class ErrorLogger {
    private static final String TAG = "Welberex";

    static void log(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
