/*
 * Tests BannerListView, a pager of game banners, under Robolectric, with a local ImageServer
 * serving the banner images. The adapter pads the games with one copy at each end, so two games
 * give four pages and the view starts on page 1. The first test preloads an image through the
 * shared ImageHolder, then checks that an instantiated page shows that same bitmap with its wait
 * view gone. The second checks that pages already attached show games given after layout, and that
 * clicking a page starts an activity whose data URI carries the game's package as its id
 * parameter.
 */
package com.welberex.marketing.moregames;

import android.app.Activity;
import android.graphics.Bitmap;

import com.telvinix.example.ImageServer;
import com.telvinix.example.ExampleGame;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.welberex.marketing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerListViewTest {

    @Test
    public void gamesGetTwoCircularPagesAndItemsShowTheirBanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (ImageServer server = new ImageServer()) {
            // A one-element array lets the anonymous callback hand back its result, since inner
            // classes may only capture effectively final locals.
            final Bitmap[] loaded = new Bitmap[1];
            ImageHolder.getInstance().getImage(server.url("first.png"), new ImageHolder.OnImageReadyCallback() {
                @Override
                public void onReady(Bitmap bitmap) {
                    loaded[0] = bitmap;
                }

                @Override
                public void OnFail() {
                }
            });
            // The test waits for the bitmap so that ImageHolder already holds it before the
            // banners are built, which lets the later assertSame demand the very same Bitmap
            // object.
            ExampleGame.await(() -> loaded[0] != null);

            BannerListView banners = new BannerListView(activity);
            banners.AddGames(new ArrayList<>(Arrays.asList(
                    new GameDescription("com.example.first", server.url("first.png")),
                    new GameDescription("com.example.second", server.url("second.png")))));
            // Two games plus one padding page at each end give 2 + 2 = 4 pages, and the view
            // starts on page 1, the first real game.
            assertEquals(4, banners.getAdapter().getCount());
            assertEquals(1, banners.getCurrentItem());

            // Page 3 is the copy of the first game, whose image is already held.
            View page = (View) banners.getAdapter().instantiateItem(banners, 3);
            ImageView image = page.findViewById(R.id.image);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertSame(loaded[0], ((BitmapDrawable) image.getDrawable()).getBitmap());
            assertEquals(View.GONE, page.findViewById(R.id.wait).getVisibility());
        }
    }

    @Test
    public void pagesAlreadyLaidOutShowTheGamesAddedLater() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (ImageServer server = new ImageServer()) {
            BannerListView banners = new BannerListView(activity);
            activity.setContentView(banners);
            // This game must not appear on the pages checked below, since the expected ids are
            // only those added by the later calls.
            banners.AddGames(new ArrayList<>(List.of(new GameDescription("com.example.old", server.url("first.png")))));
            ExampleGame.idle();
            banners.AddGames(new ArrayList<>(List.of(new GameDescription("com.example.first", server.url("first.png")),
                    new GameDescription("com.example.second", server.url("second.png")))));
            // AddGame makes third the last game, so its copy is the page 0 expected beside page 1.
            banners.AddGame(new GameDescription("com.example.third", server.url("third.png")));
            ExampleGame.idle();

            // Around page 1 stand page 0, the copy of the last game, and page 2, the second game.
            List<String> opened = new ArrayList<>();
            // Child order need not match page order, so each child is clicked and its intent read
            // at once, and the ids are sorted before comparing.
            for (int i = 0; i < banners.getChildCount(); i++) {
                banners.getChildAt(i).performClick();
                // getNextStartedActivity takes the intent started by this click, and the game's
                // package is read from the id query parameter of its data URI.
                opened.add(Uri.parse(shadowOf(activity).getNextStartedActivity().getDataString()).getQueryParameter("id"));
            }
            Collections.sort(opened);
            assertEquals(List.of("com.example.first", "com.example.second", "com.example.third"), opened);
        }
    }
}
