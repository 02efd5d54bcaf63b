/*
 * Drives the ad and tracking wrappers inside the running example game and checks two outputs. The
 * first is the messages logged under tags such as AppodealStub, read with stubLog. The second is
 * the lines the native side received, read with nativeCalls. Every test begins with
 * ExampleGame.start(), which deletes the native log before building the activity, so native
 * assertions see only the calls made during that test.
 */
package com.telvinix;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.telvinix.appodeal.AppodealWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.example.ExampleGame;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.ogury.OguryWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.telvinix.example.ExampleGame.nativeCalls;
import static com.telvinix.example.ExampleGame.stubLog;
import static com.telvinix.example.ExampleGame.tools;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdWrappersTest {

    @Test
    public void appodealBannerInterstitialAndRewardedVideoResult() throws Exception {
        ExampleGame.start();
        AppodealWrapper appodeal = tools().getWrapperInstance(AppodealWrapper.class);
        appodeal.showBanner();
        appodeal.hideBanner();
        appodeal.showInterstitial();
        appodeal.showRewardedVideo();

        // containsAll ignores order and other entries, so only the presence of these exact
        // messages is fixed.
        assertTrue(stubLog("AppodealStub").containsAll(List.of("initialize example-appodeal-app 133",
                "isLoaded 16 false", "hide 16", "show 1 false", "isLoaded 128 false")));
        // Showing and hiding the banner and the interstitial send nothing native. Only the
        // rewarded-video request produces a native line, with code=2 and an empty id.
        assertEquals(List.of("AppodealWrapper.showRewardedVideoResult id=\"\" code=2"), nativeCalls());
    }

    @Test
    public void aRewardedVideoReportsSuccessWhenWatchedToTheEndAndFailureWhenClosedBefore() throws Exception {
        ExampleGame.start();
        // The argument picks the outcome: true leads to code=0 and false to code=1, and the native
        // log keeps them in call order.
        Appodeal.playRewardedVideo(true);
        Appodeal.playRewardedVideo(false);

        assertEquals(List.of("AppodealWrapper.showRewardedVideoResult id=\"\" code=0",
                "AppodealWrapper.showRewardedVideoResult id=\"\" code=1"), nativeCalls());
    }

    @Test
    public void chartboostStartsShowsAndFollowsTheLifecycle() throws Exception {
        ActivityController<?> game = ExampleGame.start();
        ChartboostWrapper chartboost = tools().getWrapperInstance(ChartboostWrapper.class);
        chartboost.showInterstitial("Level end");
        chartboost.showMoreApps("Main menu");
        // Nothing consumes the back press here, so it returns false, and the Chartboost log
        // records the same false.
        assertFalse(tools().onBackPressed());
        game.pause().stop().destroy();

        // assertEquals fixes the exact order: startWithAppId first, then the three lifecycle calls
        // from start(), each show ending in ": no ad", and the teardown calls last.
        assertEquals(List.of("startWithAppId example-chartboost-app", "onCreate", "onStart", "onResume",
                "showInterstitial Level end: no ad", "showMoreApps Main menu: no ad", "onBackPressed false",
                "onPause", "onStop", "onDestroy"), stubLog("ChartboostStub"));
    }

    @Test
    public void onlySuccessfulPurchasesReachTheTrackers() throws Exception {
        ExampleGame.start();
        // This message carries error code 1 and must reach neither AppsFlyer nor Chartboost.
        tools().processPurchaseMessage(PurchaseMessage.create().setId("gems").setErrorCode(1));
        tools().processPurchaseMessage(PurchaseMessage.create().setId("gold").setPrice("$1.99").setCurrencyCode("USD"));

        // The content type category_a is not set on the message, so it comes from elsewhere.
        assertEquals(List.of("init YOUR_APPSFLYER_DEV_KEY",
                "trackEvent af_purchase {af_currency=USD, af_revenue=$1.99, af_content_id=gold, af_content_type=category_a}"),
                stubLog("AppsFlyerStub"));
        // subList(4, 5) picks the fifth Chartboost entry, after startWithAppId and the onCreate,
        // onStart and onResume that start() logs.
        assertEquals(List.of("trackInAppGooglePlayPurchaseEvent gold $1.99 USD"),
                stubLog("ChartboostStub").subList(4, 5));
    }

    @Test
    public void appjoltAndCuebiqStartWithTheApplicationAndEulaShowsOnPlayInstalls() throws Exception {
        Activity activity = ExampleGame.start().get();
        assertEquals(List.of("init"), stubLog("AppjoltStub"));
        assertEquals(List.of("initialize example-cuebiq-key"), stubLog("CuebiqStub"));

        // Once Play Store is recorded as the installer, a second onCreate makes Appjolt log
        // showEULA after its earlier init.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        tools().onCreate(null);
        assertEquals(List.of("init", "showEULA"), stubLog("AppjoltStub"));
    }

    @Test
    public void oguryStartsAndItsInterstitialWaitIsBounded() throws Exception {
        ExampleGame.start();
        long start = System.currentTimeMillis();
        assertFalse(tools().getWrapperInstance(OguryWrapper.class).showInterstitial());
        // Even with no ad to serve, showInterstitial must give up and return false within 3000 ms.
        assertTrue(System.currentTimeMillis() - start <= 3000);
        assertEquals(List.of("start", "adToServe interstitial"), stubLog("PresageStub"));
        // threadsStillIn joins each thread with an OguryWrapper frame for up to 2 s, so 0 means
        // none outlives the call.
        assertEquals(0, ExampleGame.threadsStillIn(OguryWrapper.class));
    }
}
