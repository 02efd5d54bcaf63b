/*
 * Exercises FacebookWrapper sharing and page opening in the running game. Each share starts an
 * activity, and its result, fed back with receiveResult, decides the native callback, which
 * carries the request id given to the share call.
 */
package com.telvinix.facebook;

import android.app.Activity;
import android.content.Intent;

import com.telvinix.example.ExampleGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.telvinix.example.ExampleGame.idle;
import static com.telvinix.example.ExampleGame.nativeCalls;
import static com.telvinix.example.ExampleGame.tools;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {

    @Test
    public void sharedAppLinkReportsSuccess() throws Exception {
        Activity activity = ExampleGame.start().get();
        tools().getWrapperInstance(FacebookWrapper.class).shareAppLink("Example game", "Come and play", 7);
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The shared text is a Play Store search link built from the app's own package name.
        assertEquals("https://play.google.com/store/search?q=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
        // RESULT_OK leads to a single success callback for request 7.
        assertEquals(List.of("FacebookWrapper.onFacebookSuccessSharing requestId=7 id=\"\""), nativeCalls());
    }

    @Test
    public void secondShareWhilePendingFailsAndCancelFailsTheFirst() throws Exception {
        Activity activity = ExampleGame.start().get();
        FacebookWrapper facebook = tools().getWrapperInstance(FacebookWrapper.class);
        facebook.shareCustomLink("News", "Read it", "https://example.com/news", 8);
        // Request 8 is still pending, so this second share fails at once, and its errorCode=2 line
        // comes first.
        facebook.shareCustomLinkWithImage("News", "Read it", "https://example.com/news", "https://example.com/a.png", 9);
        idle();
        // Cancelling the one started share fails request 8 with errorCode=1, logged after the
        // failure for 9.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertEquals(List.of("FacebookWrapper.onFacebookFailSharing errorCode=2 requestId=9 id=\"\"",
                "FacebookWrapper.onFacebookFailSharing errorCode=1 requestId=8 id=\"\""), nativeCalls());
    }

    @Test
    public void openPageOpensTheConfiguredLink() throws Exception {
        Activity activity = ExampleGame.start().get();
        tools().getWrapperInstance(FacebookWrapper.class).openPage();
        // openPage starts a view of the Facebook page link.
        assertEquals("https://www.facebook.com/example.game", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
