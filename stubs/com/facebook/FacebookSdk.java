package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's entry point: it keeps the context it is given and logs the call.
 */
public final class FacebookSdk {
    private static Context sContext;

    public static void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
        Log.i("FacebookStub", "sdkInitialize");
    }
}
