/*
 * Contract for one platform's social backend, which SocialManager looks up by route and calls with
 * the platform's PlatformConfig. Results come back through SocialCallback. shareMedia and
 * uploadImage default to an immediate onFailure with code 0 and a message naming the handler, and
 * open defaults to a logged warning, so a platform overrides only the calls it offers. Activity
 * results reach the handler through onActivityResult, which SocialManager forwards.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * Platform-specific social backend, found by SocialManager under the route "/<platform>/social".
 * The calls a platform does not offer report a failure.
 */
public abstract class SocialHandler implements ComponentHandler {

    public abstract boolean isShareSupported();

    /**
     * SocialManager.shareUrl passes its url here as imgPath, so implementations receive remote
     * urls as well as local paths.
     */
    public abstract void shareImage(Activity activity, PlatformConfig config, String imgPath, SocialCallback<Bundle> callback);

    public abstract void shareContent(Activity activity, PlatformConfig config, ShareContent content, SocialCallback<Bundle> callback);

    public abstract void getInvitableFriends(Context context, PlatformConfig config, SocialCallback<Bundle[]> callback);

    /**
     * Reached through SocialManager.getFriends.
     */
    public abstract void getInGameFriends(Context context, PlatformConfig config, SocialCallback<Bundle[]> callback);

    /**
     * Reached through SocialManager.shareWithFriends, which passes its ids through unchanged, null
     * included.
     */
    public abstract void inviteFriends(Activity activity, PlatformConfig config, String message, String title, String[] inviteIds, SocialCallback<Bundle> callback);

    public abstract void sendGift(Activity activity, PlatformConfig config, String message, String title, String objectId, String[] recipient, SocialCallback<Bundle> callback);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The callback is called with no null check, so callers must pass one; the failure is reported
     * at once, on the calling thread.
     */
    public void shareMedia(Activity activity, PlatformConfig config, String imgPath, String url, SocialCallback<Bundle> callback) {
        callback.onFailure(0, getName() + " does not support shareMedia");
    }

    public void uploadImage(Activity activity, PlatformConfig config, String imgPath, SocialCallback<Bundle> callback) {
        callback.onFailure(0, getName() + " does not support uploadImage");
    }

    /**
     * Unlike the other defaults, this one has no callback, so an unsupported open shows only in
     * the log.
     */
    public void open(Activity activity, PlatformConfig config) {
        LogHelper.w(getName(), "open is not supported");
    }
}
