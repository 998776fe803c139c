/*
 * Serves Facebook sign-in requests, reached through a router path, by driving a FacebookManager
 * that it owns. initSdk initialises the manager and reports 1 as success. Authorize calls
 * initialise lazily on first use, then choose a login, a login with isPublish set, or a logout by
 * auth type. Each manager callback is adapted to the AuthCallback. Activity results are passed to
 * the manager.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.facebook.FacebookManager;
import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 *
 * facebook登录处理Handler
 *
 */
@RiverRoute(path = "/facebook/auth")
public class FacebookAuthHandler extends AuthHandler {

    public static final String TAG = "FacebookAuthHandler";
    private FacebookManager facebookManager;
    /**
     * This is set by initSdk so authorizeWithBundle initialises the manager once, even when the
     * caller never called initSdk.
     */
    private boolean initialized = false;

    public FacebookAuthHandler() {
        facebookManager = new FacebookManager();
    }

    /**
     * attachContext and init do nothing; setup happens in initSdk.
     */
    @Override
    public void attachContext(Context context) {

    }

    @Override
    public void init(Context context) {

    }

    @Override
    public String getName() {
        // 当前处理器名称
        return "FacebookAuth";
    }

    /*************************** Facebook Auth ********************************/
    @Override
    public void initSdk(Context context, PlatformConfig config, AuthCallback<Integer> callback) {
        LogHelper.i(TAG, "init config = " + StringUtils.objectToString(config));
        if (facebookManager != null) {
            // The flag is set before the manager's init call, and success is reported whenever a
            // manager exists.
            initialized = true;
            facebookManager.init(context);
            if (callback != null) {
                callback.onSuccess(1);
            }
        }
    }

    @Override
    public void authorize(Activity currentActivity, PlatformConfig config, int authType, AuthCallback<Bundle> callback) {
        // An empty Bundle means the login uses the default behaviour type of 1.
        authorizeWithBundle(currentActivity, config, authType, new Bundle(), callback);
    }

    @Override
    public void authorizeWithBundle(Activity currentActivity, PlatformConfig config, int authType, Bundle bundle, AuthCallback<Bundle> callback) {
        LogHelper.i(TAG, "auth type = " + authType + " config = " + StringUtils.objectToString(config));
        if (facebookManager != null) {
            if (!initialized) {
                // Lazy init uses the application context and a null callback, so it reports
                // nothing to the caller.
                this.initSdk(currentActivity.getApplicationContext(), config, null);
            }
            // Type 0 logs in with isPublish false, 1 logs out, and 2 logs in with isPublish true.
            // Any other value does nothing, and the callback is never called.
            switch (authType) {
                case 0:
                    loginWithFacebook(currentActivity, false, bundle, callback);
                    break;
                case 1:
                    logout(callback);
                    break;
                case 2:
                    loginWithFacebook(currentActivity, true, bundle, callback);
                    break;
                default:
                    break;
            }
        }
    }

    private void loginWithFacebook(Activity currentActivity, boolean isPublish, Bundle bundle, AuthCallback<Bundle> callback) {
        // With a null callback no login is started at all.
        if (callback != null) {
            int loginBehaviorType = 1;
            if (bundle != null) {
                // The type defaults to 1 when the bundle is null or lacks FB_LOGINBEHAVIOR. For
                // example, the empty Bundle from authorize gives 1.
                loginBehaviorType = bundle.getInt("FB_LOGINBEHAVIOR", 1);
            }
            facebookManager.login(currentActivity, isPublish, loginBehaviorType, new FacebookManager.FacebookCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    callback.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        }
    }

    private void logout(AuthCallback<Bundle> callback) {
        // Success is reported with an empty Bundle as soon as logout returns; no result comes from
        // the manager.
        facebookManager.logout();
        if (callback != null) {
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookManager != null) {
            // Every result is forwarded; any matching on request code is left to the manager.
            facebookManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
