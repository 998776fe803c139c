/*
 * Front for one platform's social features: create resolves the platform's SocialHandler through
 * the Router, and each call then forwards to it with the platform's current config. checkHandler
 * guards every call, so without a handler the call stops and the callback gets onFailure with code
 * 0 instead. create must run first and returns this, as in new
 * SocialManager().create(p).share(...). release drops the handler, after which calls fail the same
 * way until create runs again.
 */
package com.lanrato.riversdk.core.social.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.router.Router;

import java.util.Locale;

/**
 * Social calls for one platform, run by the SocialHandler routed at "/<platform>/social".
 * Without that handler every call fails with code 0.
 */
public class SocialManager {
    private static final String TAG = "SocialManager";
    private PlatformInfo.Platform platform;
    private SocialHandler handler;

    public SocialManager create(PlatformInfo.Platform platform) {
        this.platform = platform;
        // The route uses the enum constant's name lowercased with Locale.US, so it does not depend
        // on the device language; a constant ABC gives "/abc/social". A null navigation result
        // leaves handler null.
        this.handler = (SocialHandler) Router.getInstance().navigation("/" + platform.name().toLowerCase(Locale.US) + "/social");
        return this;
    }

    /**
     * Returns whether a handler exists. When it does not, it logs an error and, if callback is
     * non-null, reports failure code 0 with a message naming the platform. open passes null, so
     * its failure is only logged.
     */
    private boolean checkHandler(SocialCallback<?> callback) {
        if (handler == null) {
            String msg = "the " + platform + " jar is not found!";
            LogHelper.e(TAG, msg);
            if (callback != null) {
                callback.onFailure(0, msg);
            }
        }
        return handler != null;
    }

    /**
     * Read on every call rather than stored, so changes to PlatformInfo.configs made after create
     * are picked up.
     */
    private PlatformInfo.PlatformConfig config() {
        return PlatformInfo.configs.get(platform);
    }

    public void share(Activity activity, ShareContent content, SocialCallback<Bundle> callback) {
        if (checkHandler(callback)) {
            handler.shareContent(activity, config(), content, callback);
        }
    }

    /**
     * Shares the image at url (a remote or local picture).
     */
    public void shareUrl(Activity activity, String url, SocialCallback<Bundle> callback) {
        if (checkHandler(callback)) {
            handler.shareImage(activity, config(), url, callback);
        }
    }

    public void shareMedia(Activity activity, String imgPath, String url, SocialCallback<Bundle> callback) {
        if (checkHandler(callback)) {
            handler.shareMedia(activity, config(), imgPath, url, callback);
        }
    }

    /**
     * Uploads the image; the result Bundle holds its remote url under "RESOURCE_URL".
     */
    public void uploadImage(Activity activity, String imgPath, SocialCallback<Bundle> callback) {
        if (checkHandler(callback)) {
            handler.uploadImage(activity, config(), imgPath, callback);
        }
    }

    /**
     * Friends who also play this game.
     */
    public void getFriends(Context context, SocialCallback<Bundle[]> callback) {
        if (checkHandler(callback)) {
            handler.getInGameFriends(context, config(), callback);
        }
    }

    /**
     * Invites friends (ids null: the player picks them); the result Bundle lists the invited ids
     * under "friendsId".
     */
    public void shareWithFriends(Activity activity, String message, String title, String[] ids, SocialCallback<Bundle> callback) {
        if (checkHandler(callback)) {
            handler.inviteFriends(activity, config(), message, title, ids, callback);
        }
    }

    public void open(Activity activity) {
        if (checkHandler(null)) {
            handler.open(activity, config());
        }
    }

    /**
     * Only the handler is cleared and the platform stays set, so a later create call can route
     * again.
     */
    public void release(Context context) {
        handler = null;
    }

    /**
     * With no handler, results are dropped silently, because this method has no callback to report
     * to.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (handler != null) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
