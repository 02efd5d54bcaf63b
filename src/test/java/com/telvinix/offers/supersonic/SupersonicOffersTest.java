/*
 * Tests SupersonicOffers through its static instance. It covers availability checks on parameter
 * maps, crediting the item given to openCatalog, and a restart with no_reward_video set. Credits
 * are granted through SupersonicFactory.grantCredits, and results are read from the native log and
 * the SupersonicStub log.
 */
package com.telvinix.offers.supersonic;

import android.content.Context;
import android.net.ConnectivityManager;

import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ExampleGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.telvinix.example.ExampleGame.nativeCalls;
import static com.telvinix.example.ExampleGame.stubLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupersonicOffersTest {

    @Test
    public void creditReachesTheGameForTheLastItemScaled() throws Exception {
        ExampleGame.start();
        // An empty parameter map reports no availability.
        assertFalse(SupersonicOffers.instance.isAvailable(Map.of()));
        SupersonicOffers.instance.openCatalog(Map.of("itemId", "coins_pack"));
        assertTrue(((SupersonicFactory) SupersonicFactory.getInstance()).grantCredits(10));

        // 10 granted credits arrive as amount=15.00, a factor of 1.5, tagged with the item id
        // given to openCatalog.
        assertEquals(List.of("AndroidOffers.offerInstalledResult itemId=\"coins_pack\" amount=15.00"), nativeCalls());
    }

    @Test
    public void nullParametersOrRewardedVideoWithoutNetworkAreNotAvailable() throws Exception {
        ExampleActivity activity = ExampleGame.start().get();
        assertFalse(SupersonicOffers.instance.isAvailable(null));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the rewarded_video check is false without ever calling
        // isRewardedVideoAvailable.
        assertFalse(SupersonicOffers.instance.isAvailable(Map.of("rewarded_video", "true")));
        assertTrue(stubLog("SupersonicStub").stream().noneMatch(call -> call.startsWith("isRewardedVideoAvailable")));
    }

    @Test
    public void noRewardVideoLeavesTheListenerUnsetAndItsCheckLeavesNoThreadWaiting() throws Exception {
        ExampleActivity activity = ExampleGame.start().get();
        // Counting the existing entries first lets the assertion below see only what the restart
        // logs.
        int calls = stubLog("SupersonicStub").size();
        SupersonicOffers.instance = new SupersonicOffers();
        SupersonicOffers.instance.start(activity, Map.of("no_reward_video", "true"));

        // Only offerwall setup is logged, with no rewarded-video listener set.
        assertEquals(List.of("setOfferwallListener", "initOfferwall example-supersonic-game", "getOfferwallCredits"),
                stubLog("SupersonicStub").subList(calls, stubLog("SupersonicStub").size()));
        assertFalse(SupersonicOffers.instance.isAvailable(Map.of("rewarded_video", "true")));
        // Every thread still in SupersonicOffers code is joined for up to 2 s, and none may
        // remain.
        assertEquals(0, ExampleGame.threadsStillIn(SupersonicOffers.class));
    }
}
