/*
 * Stand-in for the Facebook SDK (com.facebook.share.model): one picture of a photo post.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    private Uri imageUrl;

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        /**
         * Hands out the same object each call, unlike the SDK, which builds a new one.
         */
        public SharePhoto build() {
            return photo;
        }
    }
}
