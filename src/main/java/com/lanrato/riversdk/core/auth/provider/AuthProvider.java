/*
 * Wraps the sign-in handler of one platform. create looks the handler up through the router,
 * setCallback stores where results go, init passes the context and that platform's config to the
 * handler, and authorize and onActivityResult forward to it. create must run first, because every
 * other call reads the handler and platform it sets. release drops the handler and the callback,
 * so a later authorize only logs the missing handler.
 */
package com.lanrato.riversdk.core.auth.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.router.Router;

import java.util.Locale;

/**
 * Sign-in with one platform, run by the AuthHandler routed at "/<platform>/auth".
 * Without that handler authorize fails with code 0.
 */
public class AuthProvider {
    private static final String TAG = "AuthProvider";
    private PlatformInfo.Platform platform;
    private AuthHandler handler;
    private AuthCallback<Bundle> callback;

    public AuthProvider create(PlatformInfo.Platform platform) {
        this.platform = platform;
        // The router path is built from the lower-cased enum name, so FACEBOOK gives
        // "/facebook/auth". Locale.US keeps the lower-casing the same whatever the device
        // language. A null navigation result leaves handler null, and the later calls check for
        // that.
        this.handler = (AuthHandler) Router.getInstance().navigation("/" + platform.name().toLowerCase(Locale.US) + "/auth");
        return this;
    }

    public AuthProvider setCallback(AuthCallback<Bundle> callback) {
        this.callback = callback;
        return this;
    }

    public void init(Context context) {
        if (handler == null) {
            LogHelper.e(TAG, "the " + platform + " jar is not found!");
            return;
        }
        handler.attachContext(context);
        // The config is looked up per platform in the shared PlatformInfo.configs map, and the
        // third argument is passed as null.
        handler.initSdk(context, PlatformInfo.configs.get(platform), null);
    }

    /**
     * @param authType 0 login, 1 logout, 2 login with publish permissions
     */
    public void authorize(Activity activity, int authType) {
        if (handler == null) {
            String msg = "the " + platform + " jar is not found!";
            LogHelper.e(TAG, msg);
            if (callback != null) {
                callback.onFailure(0, msg);
            }
            return;
        }
        // The stored callback goes to the handler unchanged, so the handler gets null if
        // setCallback was never called.
        handler.authorize(activity, PlatformInfo.configs.get(platform), authType, callback);
    }

    public void release(Context context) {
        // The context is not used here; only the two references are cleared.
        handler = null;
        callback = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (handler != null) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
