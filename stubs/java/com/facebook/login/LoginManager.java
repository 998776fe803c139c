/*
 * Stand-in for the Facebook SDK (com.facebook.login): the login completes locally, on the main
 * thread, with no dialog. The user is this app's Facebook user on the device: the id is derived
 * from the package name, the token from the id, the permissions, the behavior and the time.
 * A finishing activity cancels; an SDK that was not initialized gives an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored, because logIn() posts the answer itself.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Permissions are not checked, and read and publish logins take the same path, where the
        // SDK rejects a publish permission in a read login and the reverse.
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(final Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final LoginBehavior behavior = loginBehavior;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (!FacebookSdk.isInitialized()) {
                    cb.onError(new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first."));
                } else if (activity == null || activity.isFinishing()) {
                    cb.onCancel();
                } else {
                    String userId = String.valueOf(100000000000000L + (FacebookSdk.getApplicationContext().getPackageName().hashCode() & 0x7fffffffL));
                    String token = "EAA" + Long.toHexString(System.currentTimeMillis()) + Integer.toHexString((userId + permissions + behavior).hashCode());
                    AccessToken accessToken = new AccessToken(token, userId);
                    AccessToken.setCurrentAccessToken(accessToken);
                    cb.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }
}
