package com.welberex.marketing.moregames;

import android.app.Activity;
import android.graphics.Bitmap;

import com.telvinix.example.ImageServer;
import com.telvinix.example.ExampleGame;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.welberex.marketing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BannerListViewTest {

    @Test
    public void gamesGetTwoCircularPagesAndItemsShowTheirBanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (ImageServer server = new ImageServer()) {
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
            ExampleGame.await(() -> loaded[0] != null);

            BannerListView banners = new BannerListView(activity);
            banners.AddGames(new ArrayList<>(Arrays.asList(
                    new GameDescription("com.example.first", server.url("first.png")),
                    new GameDescription("com.example.second", server.url("second.png")))));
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
}
