/*
 * Immutable link-share value built through its Builder; unlike the SDK class, it extends no
 * ShareContent and is not Parcelable.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link content: the link, its title, description and image.
 */
public final class ShareLinkContent {
    private final String mContentTitle;
    private final String mContentDescription;
    private final Uri mContentUrl;
    private final Uri mImageUrl;

    private ShareLinkContent(Builder builder) {
        mContentTitle = builder.mContentTitle;
        mContentDescription = builder.mContentDescription;
        mContentUrl = builder.mContentUrl;
        mImageUrl = builder.mImageUrl;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public Uri getImageUrl() {
        return mImageUrl;
    }

    public static final class Builder {
        private String mContentTitle;
        private String mContentDescription;
        private Uri mContentUrl;
        private Uri mImageUrl;

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
