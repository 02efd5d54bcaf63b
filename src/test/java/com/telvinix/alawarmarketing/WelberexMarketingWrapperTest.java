/*
 * Tests the more-games feature in two ways. Through the running game, showMoreApps opens a dialog
 * of banners whose images load from a local ImageServer. Directly,
 * MoreGamesActivityLifecycleCallbacks is driven with Robolectric's clock to check when
 * showMoreApps runs again after time away.
 */
package com.telvinix.alawarmarketing;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ExampleGame;
import com.telvinix.example.ImageServer;
import com.welberex.marketing.R;
import com.welberex.marketing.moregames.BannerListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.telvinix.example.ExampleGame.idle;
import static com.telvinix.example.ExampleGame.tools;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelberexMarketingWrapperTest {

    @Test
    public void moreAppsShowsTheGamesAndATapOpensTheStore() throws Exception {
        try (ImageServer images = new ImageServer()) {
            // Assigned before start() so it is in place when the activity is built; the try block
            // closes the server afterwards.
            ExampleActivity.sImageServer = images.address();
            Activity activity = ExampleGame.start().get();
            tools().getWrapperInstance(WelberexMarketingWrapper.class).showMoreApps();
            // Runs work queued on the main looper by showMoreApps before the dialog is looked up.
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The banner list is the first child of the dialog's content view.
            BannerListView banners = (BannerListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(4, banners.getAdapter().getCount());
            View page = banners.getChildAt(0);
            // The image shows only after it has loaded. await idles the looper every 10 ms for up
            // to 10 s until it is visible.
            ExampleGame.await(() -> page.findViewById(R.id.image).getVisibility() == View.VISIBLE);

            // Tapping the first banner starts a Play Store details view for com.example.racing.
            page.performClick();
            assertEquals("https://play.google.com/store/apps/details?id=com.example.racing",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    @Config(instrumentedPackages = "com.telvinix.alawarmarketing")
    public void showsAgainOnlyAfterFiveMinutesAway() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] shown = new int[1];
        // The anonymous subclass only counts showMoreApps calls.
        MoreGamesActivityLifecycleCallbacks callbacks = new MoreGamesActivityLifecycleCallbacks(new WelberexMarketingWrapper() {
            @Override
            public void showMoreApps() {
                shown[0]++;
            }
        }, main);
        callbacks.onActivityResumed(main);
        callbacks.onActivityPaused(main);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        callbacks.onActivityResumed(main);
        // Four minutes away from main is too short, so resuming main shows nothing.
        assertEquals(0, shown[0]);

        callbacks.onActivityPaused(main);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        callbacks.onActivityResumed(other);
        callbacks.onActivityPaused(other);
        // Resuming a different activity never shows, however long main was away.
        assertEquals(0, shown[0]);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        callbacks.onActivityResumed(main);
        // Main resumes more than five minutes after it and the other activity were paused, so the
        // count becomes 1.
        assertEquals(1, shown[0]);
    }
}
