/*
 * Imitates Flurry's static analytics calls by logging each one to Logcat; unlike Flurry, which
 * reports sessions and events to its servers, nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: the members the project calls. It keeps its settings and
 * logs each call; events go nowhere else.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryStub";

    private static String sApiKey;
    private static boolean sReportLocation;
    private static boolean sLogEnabled;
    private static int sLogLevel;

    public static void setReportLocation(boolean reportLocation) {
        sReportLocation = reportLocation;
    }

    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
        Log.i(TAG, "init " + apiKey);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "onEvent " + eventId + " " + parameters);
    }
}
