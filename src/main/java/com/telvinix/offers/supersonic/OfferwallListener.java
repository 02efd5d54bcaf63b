/*
 * Passes Supersonic offerwall SDK callbacks on to the shared SupersonicOffers.instance. Init
 * success and failure update its init flag and wake any waiting thread, and each credit event is
 * reported as a reward. The other callbacks do nothing.
 */
package com.telvinix.offers.supersonic;

import com.supersonic.mediationsdk.logger.SupersonicError;

class OfferwallListener implements com.supersonic.mediationsdk.sdk.OfferwallListener {

    @Override
    public void onOfferwallInitSuccess() {
        SupersonicOffers.instance.onOfferwallInited();
    }

    @Override
    public void onOfferwallInitFail(SupersonicError supersonicError) {
        SupersonicOffers.instance.onOfferwallInitFailed();
    }

    @Override
    public void onOfferwallOpened() {

    }

    @Override
    public void onOfferwallShowFail(SupersonicError supersonicError) {

    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        // Only this event's credits are reported; totalCredits and totalCreditsFlag are ignored,
        // and scaling happens later in offerInstalled.
        SupersonicOffers.instance.onOfferInstalled(credits);
        return true;
    }

    @Override
    public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {

    }

    @Override
    public void onOfferwallClosed() {

    }


}
