/*
 * Counts visible activities from resume and pause events and, when the main activity comes back
 * after the app has been fully in the background for more than 300000 ms, calls showMoreApps on
 * the wrapper. onActivityPaused stamps the time when the count drops to zero, and
 * onActivityResumed checks that stamp before counting the new activity.
 */
package com.telvinix.alawarmarketing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class MoreGamesActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final String TAG = getClass().getSimpleName();
    private final long TIME_IN_BACKGROUND = 300000L;
    private WelberexMarketingWrapper mWrapper;
    private Activity mMainActivity;
    private int mVisibleActivities = 0;
    /**
     * Starts at Long.MAX_VALUE so the first resume computes a large negative elapsed time and
     * shows nothing at launch.
     */
    private long mStartTime = Long.MAX_VALUE;

    public MoreGamesActivityLifecycleCallbacks(WelberexMarketingWrapper wrapper, Activity activity) {
        mWrapper = wrapper;
        mMainActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The count never goes below zero; an unmatched pause is only logged.
        if (mVisibleActivities > 0) {
            --mVisibleActivities;
            if (mVisibleActivities == 0) {
                mStartTime = System.currentTimeMillis();
            }
        } else {
            Log.e(TAG, "Paused activities more than resumed");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Example: last pause at 1,000,000 ms and main resume at 1,400,000 ms gives 400000 >
        // 300000, so it shows; a non-main activity resuming first just raises the count and blocks
        // the check.
        if (mVisibleActivities == 0 && activity == mMainActivity) {
            long passed = System.currentTimeMillis() - mStartTime;
            if (passed > TIME_IN_BACKGROUND) {
                mWrapper.showMoreApps();
            }
        }
        ++mVisibleActivities;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
