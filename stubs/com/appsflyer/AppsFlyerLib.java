package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK: the members the project calls. It keeps what it is
 * given and logs each call.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStub";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private String mDevKey;
    private String mAndroidId;
    private boolean mDebugLog;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void init(Context context, String devKey) {
        mDevKey = devKey;
        Log.i(TAG, "init " + devKey);
    }

    public void setAndroidIdData(Context context, String androidId) {
        mAndroidId = androidId;
    }

    public void setDebugLog(boolean debugLog) {
        mDebugLog = debugLog;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
