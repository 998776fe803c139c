/*
 * Auth handler annotated for the Google Play auth route. It answers every call at once without
 * contacting any service.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * Google sign-in handler. This build carries no Google sign-in service, so a login is refused;
 * logout (authType 1) has nothing to undo and succeeds.
 */
@RiverRoute(path = "/googleplay/auth")
public class GooglePlayAuthHandler extends AuthHandler {

    @Override
    public String getName() {
        return "GooglePlayAuth";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void attachContext(Context context) {
    }

    @Override
    public void initSdk(Context context, PlatformConfig config, AuthCallback<Integer> callback) {
        // A null callback is skipped; otherwise setup reports 1 straight away.
        if (callback != null) {
            callback.onSuccess(1);
        }
    }

    @Override
    public void authorize(Activity currentActivity, PlatformConfig config, int authType, AuthCallback<Bundle> callback) {
        // Behaves like authorizeWithBundle with no extra Bundle.
        authorizeWithBundle(currentActivity, config, authType, null, callback);
    }

    @Override
    public void authorizeWithBundle(Activity currentActivity, PlatformConfig config, int authType, Bundle bundle,
                                    AuthCallback<Bundle> callback) {
        // With no callback there is nothing to answer, so the call returns without effect.
        if (callback == null) {
            return;
        }
        // authType 1 succeeds with an empty Bundle. Every other type, for example 0, fails with
        // code 0.
        if (authType == 1) {
            callback.onSuccess(new Bundle());
        } else {
            callback.onFailure(0, "Google sign-in is not available");
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
