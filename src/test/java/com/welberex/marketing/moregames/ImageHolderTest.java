/*
 * Tests the ImageHolder singleton against a local ImageServer. A first request for a URL downloads
 * and delivers the bitmap, a second is answered from memory, and a URL that fails to load reaches
 * OnFail. One callback records each bitmap, or the string "fail", in a list in arrival order.
 */
package com.welberex.marketing.moregames;

import android.graphics.Bitmap;

import com.telvinix.example.ImageServer;
import com.telvinix.example.ExampleGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ImageHolderTest {
    private final List<Object> mResults = new ArrayList<>();

    private final ImageHolder.OnImageReadyCallback mCallback = new ImageHolder.OnImageReadyCallback() {
        @Override
        public void onReady(Bitmap bitmap) {
            mResults.add(bitmap);
        }

        @Override
        public void OnFail() {
            mResults.add("fail");
        }
    };

    @Test
    public void loadsOnceThenServesFromMemory() throws Exception {
        try (ImageServer server = new ImageServer()) {
            ImageHolder.getInstance().getImage(server.url("once.png"), mCallback);
            ExampleGame.await(() -> mResults.size() == 1);
            assertEquals(8, ((Bitmap) mResults.get(0)).getWidth());

            ImageHolder.getInstance().getImage(server.url("once.png"), mCallback);
            // There is no wait here, because a held image is delivered before getImage returns, so
            // the list already has two entries.
            assertEquals(2, mResults.size());
            assertSame(mResults.get(0), mResults.get(1));
            // The server has counted only one request, so the second call never downloaded the
            // image.
            assertEquals(1, server.requests.get());
        }
    }

    @Test
    public void failedUrlGivesOnFail() throws Exception {
        try (ImageServer server = new ImageServer()) {
            ImageHolder.getInstance().getImage(server.url("missing"), mCallback);
            ExampleGame.await(() -> mResults.size() == 1);
            assertEquals("fail", mResults.get(0));
        }
    }
}
