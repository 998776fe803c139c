/*
 * Runs third-party login through a Facebook AuthProvider and passes the resulting tokens to the
 * subclass's loginWithFacebook. Every login or logout creates a fresh provider and stores it, so
 * handleActivityResult and release act only on the most recent one. The host activity must route
 * onActivityResult here for the provider's flow to complete. Auth outcomes map onto the
 * ResultCallback: success goes on to the server login, failure and error pass their code and
 * message through, and cancel becomes a failure with code -1.
 */
package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.auth.provider.AuthProvider;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Map;

/**
 * 登录管理基类：第三方平台（Facebook）授权登录
 */
public abstract class LoginManager {

    /* authorize 的授权类型：0 登录，1 登出 */
    private static final int AUTH_LOGIN = 0;
    private static final int AUTH_LOGOUT = 1;

    private AuthProvider authProvider;

    /**
     * 第三方平台授权成功后，以平台 token 向服务器登录
     */
    protected abstract void loginWithFacebook(Activity activity, String tk, String tp, boolean isShowLoginView,
                                              ResultCallback<Map<String, String>> loginCallback);

    public void loginWithThirdParty(final Activity activity, UserType userType, final boolean isShowLoginView,
                                    Bundle bundle, final ResultCallback<Map<String, String>> callback) {
        AuthCallback<Bundle> authCallback = new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                // The auth result's accessToken and businessToken become tk and tp; a missing key
                // yields null, which is passed on unchanged.
                loginWithFacebook(activity, data.getString("accessToken"), data.getString("businessToken"), isShowLoginView, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as failure -1, with the text of the r1_user_cancel string
                // resource.
                callback.onFailure(-1, ResourceUtils.getString(activity, "r1_user_cancel"));
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> info) {
                callback.onError(code, msg);
            }
        };
        // The auth callback is wrapped in a LoginCallback bound to userType before the new
        // provider starts the login authorization.
        createAuthProvider().setCallback(new LoginCallback(userType, authCallback)).authorize(activity, AUTH_LOGIN);
    }

    public void logoutThirdParty(Activity activity, UserType userType, AuthCallback<Bundle> callback) {
        createAuthProvider().setCallback(callback).authorize(activity, AUTH_LOGOUT);
    }

    public void relogin(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        // Re-runs the same flow with isShowLoginView false and an empty Bundle.
        loginWithThirdParty(activity, userType, false, new Bundle(), callback);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (authProvider != null) {
            authProvider.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Drops the reference after releasing it, so later handleActivityResult calls do nothing until
     * another login or logout creates a provider.
     */
    public void release(Context context) {
        if (authProvider != null) {
            authProvider.release(context);
            authProvider = null;
        }
    }

    private AuthProvider createAuthProvider() {
        // Overwrites any earlier provider reference.
        authProvider = new AuthProvider().create(PlatformInfo.Platform.FACEBOOK);
        return authProvider;
    }
}
