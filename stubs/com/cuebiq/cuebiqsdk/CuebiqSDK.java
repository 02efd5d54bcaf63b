package com.cuebiq.cuebiqsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Cuebiq SDK: the members the project calls. It keeps its key and logs each call.
 */
public final class CuebiqSDK {
    private static final String TAG = "CuebiqStub";

    private static String sAppKey;
    private static boolean sLogging;

    public static void enableLogging() {
        sLogging = true;
    }

    public static void initialize(Context context, String appKey) {
        sAppKey = appKey;
        Log.i(TAG, "initialize " + appKey);
    }
}
