package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ads SDK: the members the project calls. It keeps its app id and
 * signature, logs each call and has no ads to show; it never handles a back press.
 */
public final class Chartboost {
    private static final String TAG = "ChartboostStub";

    private static String sAppId;
    private static String sAppSignature;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
        sAppSignature = appSignature;
        Log.i(TAG, "startWithAppId " + appId);
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static boolean onBackPressed() {
        Log.i(TAG, "onBackPressed false");
        return false;
    }

    public static void showInterstitial(String location) {
        Log.i(TAG, "showInterstitial " + location + ": no ad");
    }

    public static void showMoreApps(String location) {
        Log.i(TAG, "showMoreApps " + location + ": no ad");
    }
}
