/*
 * Tests TelvinixTools, which builds wrappers from the telvinix XML config and forwards calls to
 * them. Besides the instance the game creates, several tests build named instances from inline
 * XML, calling setApplicationContext before initApplication. Instances are found again by name
 * through getTelvinixToolsInstance. A recording wrapper placed in getWrappersMap shows which
 * lifecycle, result and message calls are forwarded. Other tests cover the wait overlay, links,
 * version text and wallpaper sharing.
 */
package com.telvinix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.telvinix.alawarmarketing.WelberexMarketingWrapper;
import com.telvinix.appjolt.AppjoltWrapper;
import com.telvinix.appodeal.AppodealWrapper;
import com.telvinix.appsflyer.AppsFlyerWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.cuebiq.CuebiqWrapper;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ExampleGame;
import com.telvinix.facebook.FacebookWrapper;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.newsletter.NewsletterWrapper;
import com.telvinix.ogury.OguryWrapper;
import com.telvinix.playservices.PlayServicesWrapper;
import com.telvinix.promo.CrossPromoWrapper;
import com.telvinix.pushwoosh.PushWooshWrapper;
import com.telvinix.ratemyapp.RateMyApp;
import com.telvinix.support.SupportWrapper;
import com.telvinix.tellafriend.TellAFriendWrapper;
import com.telvinix.twitter.TwitterWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.telvinix.example.ExampleGame.config;
import static com.telvinix.example.ExampleGame.idle;
import static com.telvinix.example.ExampleGame.tools;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelvinixToolsTest {

    @Test
    public void configBuildsEveryWrapper() throws Exception {
        ExampleGame.start();
        List<Class<? extends TelvinixWrapper>> classes = List.of(AppjoltWrapper.class, AppodealWrapper.class,
                AppsFlyerWrapper.class, ChartboostWrapper.class, CrossPromoWrapper.class, CuebiqWrapper.class,
                FacebookWrapper.class, FlurryAgentWrapper.class, NewsletterWrapper.class, OguryWrapper.class,
                PlayServicesWrapper.class, PushWooshWrapper.class, RateMyApp.class, SupportWrapper.class,
                TellAFriendWrapper.class, TwitterWrapper.class, WelberexMarketingWrapper.class);
        for (Class<? extends TelvinixWrapper> wrapperClass : classes) {
            assertNotNull(wrapperClass.getSimpleName(), tools().getWrapperInstance(wrapperClass));
        }
        // Equal sizes mean the game's config builds exactly these 17 wrappers and no others.
        assertEquals(classes.size(), tools().getWrappersMap().size());
    }

    @Test
    public void toolWithoutItsIdStopsNamingItsTag() throws Exception {
        // Another package name, under which appodeal's setup fails.
        Context otherApp = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.without.ids";
            }
        };
        TelvinixTools broken = new TelvinixTools("broken");
        broken.setApplicationContext(otherApp);
        try {
            broken.initApplication(config("<telvinix><twitter/><appodeal/></telvinix>"));
            fail();
        } catch (IllegalStateException e) {
            // The exception message ends with " appodeal", naming the tag whose setup failed.
            assertTrue(e.getMessage(), e.getMessage().endsWith(" appodeal"));
        }
    }

    @Test
    public void unknownTagsAreSkipped() throws Exception {
        TelvinixTools partial = new TelvinixTools("partial");
        partial.setApplicationContext(RuntimeEnvironment.getApplication());
        partial.initApplication(config("<telvinix> <unknown_tool/><twitter/></telvinix>"));
        // The whitespace text node and unknown_tool are skipped, leaving one wrapper, for twitter.
        assertEquals(1, partial.getWrappersMap().size());
        // Construction alone registers the instance under its name.
        assertSame(partial, TelvinixTools.getTelvinixToolsInstance("partial"));
    }

    @Test
    public void collectingAReplacedInstanceKeepsItsSuccessor() throws Throwable {
        TelvinixTools replaced = new TelvinixTools("game");
        TelvinixTools successor = new TelvinixTools("game");
        // Finalizing the older of two instances named "game" must leave the newer one registered
        // rather than clearing the name.
        replaced.finalize();
        assertSame(successor, TelvinixTools.getTelvinixToolsInstance("game"));
    }

    /**
     * Records the name of each forwarded call. Its onBackPressed returns false, so back is never
     * consumed.
     */
    static class RecordingWrapper extends TelvinixWrapper {
        final List<String> calls = new ArrayList<>();

        @Override public void onCreate(Bundle state) { calls.add("onCreate"); }
        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onRestart() { calls.add("onRestart"); }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onSaveInstanceState(Bundle state) { calls.add("onSaveInstanceState"); }
        @Override public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        @Override public void handleActivityResult(int request, int result, Intent data) { calls.add("handleActivityResult"); }
        @Override public boolean onBackPressed() { calls.add("onBackPressed"); return false; }
        @Override public void onGameStarted() { calls.add("onGameStarted"); }
        @Override public void onCreateApplication() { calls.add("onCreateApplication"); }
        @Override public void processMessage(PurchaseMessage message) { calls.add("processMessage"); }
    }

    @Test
    public void lifecycleResultsAndMessagesReachEveryWrapper() throws Exception {
        ActivityController<ExampleActivity> game = ExampleGame.start();
        RecordingWrapper recorder = new RecordingWrapper();
        // Added after start(), so it records only calls made from here on.
        tools().getWrappersMap().put(RecordingWrapper.class, recorder);

        // One chain covers pause, save state, stop, restart, resume and new intent on the real
        // activity.
        game.pause().saveInstanceState(new Bundle()).stop().restart().resume().newIntent(new Intent());
        shadowOf(game.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        game.get().onBackPressed();
        // These hooks are called on the tools directly because no activity step above triggers
        // them.
        tools().onCreateApplication();
        tools().onCreate(null);
        tools().onGameStarted();
        tools().processPurchaseMessage(PurchaseMessage.create());
        game.pause().stop().destroy();

        // containsAll checks that each hook arrived at least once. The two pause and stop passes
        // make repeats, so neither count nor order is fixed.
        assertTrue(recorder.calls.containsAll(List.of("onCreate", "onStart", "onResume", "onPause", "onStop",
                "onRestart", "onDestroy", "onSaveInstanceState", "onNewIntent", "handleActivityResult",
                "onBackPressed", "onGameStarted", "onCreateApplication", "processMessage")));
    }

    @Test
    public void waitOverlayCoversTheGameAndConsumesBack() throws Exception {
        ActivityController<ExampleActivity> game = ExampleGame.start();
        ViewGroup view = (ViewGroup) game.get().getView();
        tools().showWaitActivity();
        tools().showWaitActivity();
        idle();
        assertEquals(1, view.getChildCount());
        // Two showWaitActivity calls still add only one overlay view, and while it is shown back
        // is consumed.
        assertTrue(tools().onBackPressed());

        tools().hideWaitActivity();
        idle();
        assertEquals(0, view.getChildCount());
        // Hiding removes the overlay, and back is no longer consumed.
        assertFalse(tools().onBackPressed());
    }

    @Test
    public void linksVersionAndNetwork() throws Exception {
        Activity activity = ExampleGame.start().get();
        tools().openURL("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // An empty package falls back to the app's own package in the details link.
        tools().openMarketPage("");
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "1.2";
        info.versionCode = 7;
        // versionName and versionCode are joined with a dot: "1.2" and 7 give "1.2.7".
        assertEquals("1.2.7", tools().getApplicationVersion());
        // True under Robolectric's default connectivity.
        assertTrue(tools().isNetworkAvailable());
    }

    @Test
    public void wallpaperIsCopiedAndOffered() throws Exception {
        Activity activity = ExampleGame.start().get();
        tools().setWallpaper("wallpaper.jpg");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_ATTACH_DATA intent whose data points at the copied file.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        File copy = new File(attach.getData().getPath());
        assertEquals(new File(activity.getExternalFilesDir(null), "wallpaper.jpg"), copy);
        // The file is copied by name into the app's external files directory, and the copy is not
        // empty.
        assertTrue(copy.length() > 0);
    }
}
