/*
 * Adapts the Supersonic SDK to the AndroidOffers interface. init reads its options from the
 * parameter map, builds a user id, registers the listeners and starts offerwall init, plus
 * rewarded-video init unless that is turned off. The SDK reports back through the listeners, which
 * call the package-private on... methods here; these set the atomic init flags and wake threads
 * waiting on mSyncInitMonitor, so isAvailable can wait a bounded time for init. openCatalog saves
 * the requested item id in shared preferences, because credit callbacks carry no item id, and
 * offerInstalled multiplies each amount by the reward scale.
 */
package com.telvinix.offers.supersonic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class SupersonicOffers extends AndroidOffers {

    private static final String TAG = "TelvinixSupersonic";
    private static final String SUPERSONIC_REWARD_SCALE = "reward_scale";
    private static final String LAST_ITEM_ID = "SupersonicLastItem";
    private static final String ITEM_ID = "itemId";
    private static final String SUPERSONIC_RANDOM_ID = "random_id";
    private static final String SUPERSONIC_NO_REWARD_VIDEO = "no_reward_video";
    private static final String GAME_ID = "supersonic_game_id";
    private static final String SUPERSONIC_CHECK_INTEGRATION = "check_integration";


    public SupersonicOffers() {
        super();


    }

    /**
     * The listeners reach this class only through this shared instance, so callbacks always land
     * on this object even though the constructor is public.
     */
    public static SupersonicOffers instance = new SupersonicOffers();


    /**
     * Stays null until init assigns it, so every method that calls the SDK needs init to have run
     * first.
     */
    private Supersonic mSupersonic = null;
    /**
     * Written by SDK callbacks and read by isAvailable on the caller's thread, hence atomic; a
     * failed init sets it back to false.
     */
    private AtomicBoolean mOfferwallInited = new AtomicBoolean(false);
    private AtomicBoolean mRewardedVideoInited = new AtomicBoolean(false);
    /**
     * Shared by both sync-init helpers and all four init callbacks; each notifyAll wakes whichever
     * helper is waiting, whichever feature finished.
     */
    private Object mSyncInitMonitor = new Object();
    /**
     * Default used when the init parameters have no random_id key.
     */
    private boolean mRandomId = false;
    /**
     * Default used when the init parameters have no reward_scale key; 1.0 leaves credits
     * unchanged.
     */
    private double mRewardScale = 1.0;
    private String mAppId;
    private String mUserId;

    /**
     * Each call starts SDK init again with the current ids; isAvailable triggers it again on every
     * call while the flag is false.
     */
    private void initOfferwall() {
        Log.i(TAG, "Trying init offerwall");
        mSupersonic.initOfferwall(sActivity, mAppId, mUserId);
    }

    private void initRewardedVideo() {
        Log.i(TAG, "Trying init rewarded video");
        mSupersonic.initRewardedVideo(sActivity, mAppId, mUserId);
    }

    /**
     * Waits at most 1500 ms for the offerwall init callback. If no callback arrives in time, this
     * returns false; the helper thread stops waiting after 1500 ms too.
     */
    private boolean syncInitOfferwall() {
        Log.i(TAG, "Trying init offerwall synchronously");
        if (mOfferwallInited.get()) {
            return true;
        } else {
            // The helper starts init and then parks on the monitor, so a callback's notifyAll ends
            // it early; the caller's join is what bounds the wait.
            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    initOfferwall();

                    synchronized (mSyncInitMonitor) {
                        try {
                            mSyncInitMonitor.wait(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            initThread.start();

            try {
                initThread.join(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // If no callback has come yet this returns false, even though init may still succeed,
            // and the next call starts init again.
            return mOfferwallInited.get();
        }
    }

    /**
     * Same bounded wait as syncInitOfferwall, driven by the rewarded-video flag and init call.
     */
    private boolean syncInitRewardedVideo() {
        Log.i(TAG, "Trying init rewarded video synchronously");
        if (mRewardedVideoInited.get()) {
            return true;
        } else {
            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    initRewardedVideo();

                    synchronized (mSyncInitMonitor) {
                        try {
                            mSyncInitMonitor.wait(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            initThread.start();

            try {
                initThread.join(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return mRewardedVideoInited.get();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void init(Map<String, String> parameters) {
        Log.i(TAG, "Supersonic offers init");
        mSupersonic = SupersonicFactory.getInstance();

        // Options arrive as strings; a missing key keeps the field default, and a non-numeric
        // reward_scale makes parseDouble throw NumberFormatException.
        if (parameters.containsKey(SUPERSONIC_RANDOM_ID)) {
            mRandomId = Boolean.parseBoolean(parameters.get(SUPERSONIC_RANDOM_ID));
        }

        if (parameters.containsKey(SUPERSONIC_REWARD_SCALE)) {
            mRewardScale = Double.parseDouble(parameters.get(SUPERSONIC_REWARD_SCALE));
        }

        // The app id is looked up through Utils.getStringResource under supersonic_game_id rather
        // than taken from the parameters.
        mAppId = Utils.getStringResource(sActivity.getApplicationContext(), GAME_ID);

        // With random_id true, a new UUID is made on every init, so each run gets a different user
        // id; otherwise it is the Android id and serial joined by an underscore.
        if (mRandomId) {
            mUserId = UUID.randomUUID().toString();
        } else {
            mUserId = Utils.getAndroidId(sActivity.getApplicationContext()) + "_" + Utils.getSerial();
        }

        // Validation runs only when check_integration is present and parses as true; presence
        // alone just logs.
        if (parameters.containsKey(SUPERSONIC_CHECK_INTEGRATION)) {
            Log.e(TAG, "Found integration checker");

            if (Boolean.parseBoolean(parameters.get(SUPERSONIC_CHECK_INTEGRATION))) {
                Log.e(TAG, "Check supersonic integration");
                IntegrationHelper.validateIntegration(sActivity);
            }
        }

        mSupersonic.setOfferwallListener(new OfferwallListener());

        // parseBoolean returns false for a missing key (null), so rewarded video stays on unless
        // no_reward_video is "true", ignoring case.
        if (!(Boolean.parseBoolean(parameters.get(SUPERSONIC_NO_REWARD_VIDEO)))) {
            mSupersonic.setRewardedVideoListener(new RewardedVideoListener());
        }

        // Listeners are registered before init starts, so the init callbacks have a receiver.
        initOfferwall();

        if (!(Boolean.parseBoolean(parameters.get(SUPERSONIC_NO_REWARD_VIDEO)))) {
            initRewardedVideo();
        }

        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
    }

    @Override
    public boolean isAvailable(Map<String, String> parameters) {
        if (parameters == null) {
            Log.e(TAG, "isAvailable parameters are empty");
            return false;
        }

        // Only the exact string "true" selects rewarded video; any other value, or a missing key,
        // checks the offerwall.
        boolean rewardedVideo = "true".equals(parameters.get("rewarded_video"));
        // Only the rewarded-video path is gated on connectivity; the offerwall path goes straight
        // to its init wait.
        if (!isNetworkAvailable() && rewardedVideo) {
            return false;
        }

        // If init does not report success within the wait, SDK availability is not queried at all.
        if (rewardedVideo) {
            if (syncInitRewardedVideo()) {
                return mSupersonic.isRewardedVideoAvailable();
            } else {
                return false;
            }
        } else {
            if (syncInitOfferwall()) {
                return mSupersonic.isOfferwallAvailable();
            } else {
                return false;
            }
        }
    }

    @Override
    protected void offerInstalled(String itemId, double amount) {
        // Every credit passes through here, so with reward_scale 0.5 an event of 100 credits is
        // reported as 50.0.
        amount *= mRewardScale;
        super.offerInstalled(itemId, amount);
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onDestroy() {

    }

    void onOfferInstalled(double credits) {
        // Reads the item id saved by the last openCatalog; an empty id is only logged, and the
        // credit is still reported under it.
        SharedPreferences sp = sActivity.getSharedPreferences(LAST_ITEM_ID, Context.MODE_PRIVATE);
        String itemId = sp.getString(ITEM_ID, "");
        if (itemId.isEmpty()) {
            Log.e(TAG, "Last item id is empty!");
        }
        onOfferInstalled(itemId, credits);
    }

    void onOfferInstalled(String itemId, double credits) {
        offerInstalled(itemId, credits);
    }

    @Override
    public void onPause() {
        // Forwards the lifecycle event to the SDK, which needs init to have run so mSupersonic is
        // set.
        mSupersonic.onPause(sActivity);
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        mSupersonic.onResume(sActivity);
    }

    void onRewardedVideoInited() {
        Log.i(TAG, "Rewarded videos inited");
        // The flag is set before notifying, so the caller reads true once its join returns.
        mRewardedVideoInited.set(true);
        synchronized (mSyncInitMonitor) {
            mSyncInitMonitor.notifyAll();
        }
    }

    void onRewardedVideoInitFailed() {
        Log.i(TAG, "Rewarded videos init failed");
        // Failure also notifies, which ends the helper's wait early, so isAvailable returns false
        // without waiting the full 1500 ms.
        mRewardedVideoInited.set(false);
        synchronized (mSyncInitMonitor) {
            mSyncInitMonitor.notifyAll();
        }
    }

    void onRewardedVideoShowFail() {
        Log.i(TAG, "Rewarded video show failed");
    }

    void onOfferwallInited() {
        Log.i(TAG, "Offerwall inited");
        // Requests the offerwall credit balance as soon as init succeeds.
        mSupersonic.getOfferwallCredits();
        mOfferwallInited.set(true);
        synchronized (mSyncInitMonitor) {
            mSyncInitMonitor.notifyAll();
        }
    }

    void onOfferwallInitFailed() {
        Log.i(TAG, "Offerwall init failed");
        mOfferwallInited.set(false);
        synchronized (mSyncInitMonitor) {
            mSyncInitMonitor.notifyAll();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void openCatalog(Map<String, String> parameters) {
        if (parameters == null) {
            Log.e(TAG, "openCatalog params is null");
			return;
        }
		
        // The item id is saved before the SDK UI is shown, so a credit arriving later can be
        // matched to it; commit writes synchronously.
        SharedPreferences preferences = sActivity.getSharedPreferences(LAST_ITEM_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ITEM_ID, parameters.get(ITEM_ID));
        editor.commit();

        // Rewarded video uses the placement parameter; the offerwall path ignores it.
        if ("true".equals(parameters.get("rewarded_video"))) {
            mSupersonic.showRewardedVideo(parameters.get("placement"));
        } else {
            mSupersonic.showOfferwall();
        }

    }
}
