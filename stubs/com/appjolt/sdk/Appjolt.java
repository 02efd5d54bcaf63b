package com.appjolt.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Appjolt SDK: the members the project calls. A Google Play install is one whose
 * installer package is the Play store's.
 */
public final class Appjolt {
    private static final String TAG = "AppjoltStub";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    @SuppressWarnings("deprecation")
    public static boolean isGooglePlayInstall(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static void showEULA(Context context) {
        Log.i(TAG, "showEULA");
    }
}
