/*
 * Declares setup, availability, display, credit and lifecycle calls for offerwall and rewarded
 * video.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

/**
 * Stand-in for the Supersonic SDK's mediation interface: the calls the project makes.
 */
public interface Supersonic {
    void setOfferwallListener(OfferwallListener listener);

    void setRewardedVideoListener(RewardedVideoListener listener);

    void initOfferwall(Activity activity, String appKey, String userId);

    void initRewardedVideo(Activity activity, String appKey, String userId);

    boolean isOfferwallAvailable();

    boolean isRewardedVideoAvailable();

    void showOfferwall();

    void showRewardedVideo(String placementName);

    void getOfferwallCredits();

    void onPause(Activity activity);

    void onResume(Activity activity);
}
