/*
 * Caches downloaded banner bitmaps by URL and queues callbacks per URL while a download is
 * pending. getImage answers from the cache or queues the callback and asks the downloader; the
 * listener later empties that URL's queue with the bitmap or a failure. One shared instance holds
 * both maps.
 */
package com.welberex.marketing.moregames;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the banner images through BasicImageDownloader and keeps each one it loaded, so a URL is
 * downloaded once. Used on the UI thread.
 */
public class ImageHolder {
    public interface OnImageReadyCallback {
        void onReady(Bitmap bitmap);

        void OnFail();
    }

    private static ImageHolder sInstance;

    private final Map<String, Bitmap> mImages = new HashMap<>();
    /**
     * An entry exists only from the first request for a URL until its download completes or fails.
     */
    private final Map<String, List<OnImageReadyCallback>> mWaiting = new HashMap<>();
    private final BasicImageDownloader mDownloader = new BasicImageDownloader(new BasicImageDownloader.OnImageLoaderListener() {
        @Override
        public void onError(BasicImageDownloader.ImageError error) {
            // Removing the queue means a later request for a failed URL starts a new one instead
            // of waiting.
            List<OnImageReadyCallback> callbacks = mWaiting.remove(error.getImageUrl());
            if (callbacks != null) {
                for (OnImageReadyCallback callback : callbacks) {
                    callback.OnFail();
                }
            }
        }

        @Override
        public void onProgressChange(int percent) {
        }

        // This form carries no URL, so it cannot be matched to waiting callbacks.
        @Override
        public void onComplete(Bitmap result) {
        }

        @Override
        public void onComplete(Bitmap result, String sourceUrl) {
            // The bitmap is cached before callbacks run, so a callback asking for the same URL
            // gets it at once.
            mImages.put(sourceUrl, result);
            List<OnImageReadyCallback> callbacks = mWaiting.remove(sourceUrl);
            if (callbacks != null) {
                for (OnImageReadyCallback callback : callbacks) {
                    callback.onReady(result);
                }
            }
        }
    });

    public static synchronized ImageHolder getInstance() {
        if (sInstance == null) {
            sInstance = new ImageHolder();
        }
        return sInstance;
    }

    /**
     * Hands the image to the callback at once when it was loaded before; otherwise when its
     * download ends.
     */
    public void getImage(String url, OnImageReadyCallback callback) {
        Bitmap image = mImages.get(url);
        if (image != null) {
            callback.onReady(image);
            return;
        }
        List<OnImageReadyCallback> callbacks = mWaiting.get(url);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mWaiting.put(url, callbacks);
        }
        callbacks.add(callback);
        // Each cache miss calls the downloader, even when callbacks for that URL are already
        // waiting.
        mDownloader.download(url, false);
    }
}
