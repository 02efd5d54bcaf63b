package com.telvinix.offers.supersonic;

import com.supersonic.mediationsdk.logger.SupersonicError;

/**
 * Forwards SDK rewarded video events to the SupersonicOffers singleton; a reward counts as an
 * installed offer of its amount.
 */
class RewardedVideoListener implements com.supersonic.mediationsdk.sdk.RewardedVideoListener {

    @Override
    public void onRewardedVideoInitSuccess() {
        SupersonicOffers.instance.onRewardedVideoInited();
    }

    @Override
    public void onRewardedVideoInitFail(SupersonicError supersonicError) {
        SupersonicOffers.instance.onRewardedVideoInitFailed();
    }

    @Override
    public void onRewardedVideoShowFail(SupersonicError supersonicError) {
        SupersonicOffers.instance.onRewardedVideoShowFail();
    }

    @Override
    public void onRewardedVideoAdRewarded(int rewardAmount) {
        SupersonicOffers.instance.onOfferInstalled(rewardAmount);
    }
}
