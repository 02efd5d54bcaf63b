package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.util.Log;

import com.supersonic.mediationsdk.logger.SupersonicError;

/**
 * Stand-in for the Supersonic SDK: one instance that logs each call and answers as a service with
 * nothing to offer. An init succeeds through the listener registered for it; no offerwall or video
 * is ever available, a show fails through its listener, and there are no credits. Only a test's
 * own call to grantCredits credits the offerwall.
 */
public final class SupersonicFactory implements Supersonic {
    private static final String TAG = "SupersonicStub";
    private static final SupersonicFactory sInstance = new SupersonicFactory();

    private OfferwallListener mOfferwallListener;
    private RewardedVideoListener mRewardedVideoListener;
    private int mTotalCredits = 0;

    public static Supersonic getInstance() {
        return sInstance;
    }

    /** Test use only: the offerwall credits the user, as the service does after an offer is completed. */
    public boolean grantCredits(int credits) {
        mTotalCredits += credits;
        return mOfferwallListener.onOfferwallAdCredited(credits, mTotalCredits, false);
    }

    @Override
    public void setOfferwallListener(OfferwallListener listener) {
        Log.i(TAG, "setOfferwallListener");
        mOfferwallListener = listener;
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoListener listener) {
        Log.i(TAG, "setRewardedVideoListener");
        mRewardedVideoListener = listener;
    }

    @Override
    public void initOfferwall(Activity activity, String appKey, String userId) {
        Log.i(TAG, "initOfferwall " + appKey);
        if (mOfferwallListener != null) {
            mOfferwallListener.onOfferwallInitSuccess();
        }
    }

    @Override
    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        Log.i(TAG, "initRewardedVideo " + appKey);
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoInitSuccess();
        }
    }

    @Override
    public boolean isOfferwallAvailable() {
        Log.i(TAG, "isOfferwallAvailable false");
        return false;
    }

    @Override
    public boolean isRewardedVideoAvailable() {
        Log.i(TAG, "isRewardedVideoAvailable false");
        return false;
    }

    @Override
    public void showOfferwall() {
        Log.i(TAG, "showOfferwall: none available");
        if (mOfferwallListener != null) {
            mOfferwallListener.onOfferwallShowFail(new SupersonicError(509, "No offerwall available"));
        }
    }

    @Override
    public void showRewardedVideo(String placementName) {
        Log.i(TAG, "showRewardedVideo " + placementName + ": none available");
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoShowFail(new SupersonicError(509, "No video available"));
        }
    }

    @Override
    public void getOfferwallCredits() {
        Log.i(TAG, "getOfferwallCredits");
        if (mOfferwallListener != null) {
            mOfferwallListener.onGetOfferwallCreditsFail(new SupersonicError(510, "No credits"));
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }
}
