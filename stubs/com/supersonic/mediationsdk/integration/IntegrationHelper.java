package com.supersonic.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Supersonic SDK's integration check: it logs the call.
 */
public final class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("SupersonicStub", "validateIntegration");
    }
}
