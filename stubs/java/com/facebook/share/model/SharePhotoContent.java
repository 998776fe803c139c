/*
 * Stand-in for the Facebook SDK (com.facebook.share.model): a photo post.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos = new ArrayList<>();

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        /**
         * Same object every call, so a later addPhoto changes content already built; the SDK
         * builds anew.
         */
        public SharePhotoContent build() {
            return content;
        }
    }
}
