package com.welberex.marketing.moregames;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * One game of the "more games" banners: its package and the URL of its banner image.
 */
public class GameDescription {
    private final String mPackageName;
    private final String mImageURL;

    public GameDescription(String packageName, String imageURL) {
        mPackageName = packageName;
        mImageURL = imageURL;
    }

    public String getImageURL() {
        return mImageURL;
    }

    /**
     * Opens the game's page in the store.
     */
    public void ShowInStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + mPackageName)));
    }
}
