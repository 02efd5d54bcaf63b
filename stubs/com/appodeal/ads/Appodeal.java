package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Appodeal ads SDK: the members the project calls. It keeps what it is given,
 * logs each call and answers as a service with no ads to serve: nothing is ever loaded or shown.
 * Only a test's own call to playRewardedVideo plays a video through the registered callbacks.
 */
public class Appodeal {
    private static final String TAG = "AppodealStub";

    private static String sAppKey;
    private static boolean sTesting;
    private static boolean sLogging;
    private static RewardedVideoCallbacks sRewardedVideoCallbacks;
    private static BannerCallbacks sBannerCallbacks;

    public static void setAutoCache(int adTypes, boolean autoCache) {
        Log.i(TAG, "setAutoCache " + adTypes + " " + autoCache);
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        sAppKey = appKey;
        Log.i(TAG, "initialize " + appKey + " " + adTypes);
    }

    public static void setTesting(boolean testing) {
        sTesting = testing;
        Log.i(TAG, "setTesting " + testing);
    }

    public static void setLogging(boolean logging) {
        sLogging = logging;
        Log.i(TAG, "setLogging " + logging);
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        sRewardedVideoCallbacks = callbacks;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        sBannerCallbacks = callbacks;
    }

    /** Test use only: the user watches a rewarded video, to its end or not, and closes it. */
    public static void playRewardedVideo(boolean toTheEnd) {
        sRewardedVideoCallbacks.onRewardedVideoShown();
        if (toTheEnd) {
            sRewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
        }
        sRewardedVideoCallbacks.onRewardedVideoClosed(toTheEnd);
    }

    public static boolean isLoaded(int adTypes) {
        Log.i(TAG, "isLoaded " + adTypes + " false");
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        Log.i(TAG, "show " + adTypes + " false");
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
        Log.i(TAG, "hide " + adTypes);
    }

    public static void onResume(Activity activity, int adTypes) {
        Log.i(TAG, "onResume " + adTypes);
    }
}
