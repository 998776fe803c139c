/*
 * Subclasses add platform sign-in to the ComponentHandler contract. attachContext hands over a
 * context, and initSdk reports an Integer result through AuthCallback. authorize and
 * authorizeWithBundle deliver a Bundle for the given authType, the latter also taking
 * caller-supplied extras. onActivityResult gives the handler the request code, result code and
 * Intent of returned activities.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

/**
 * Platform-specific sign-in backend, found by AuthProvider under the route "/<platform>/auth".
 * authType: 0 login, 1 logout, 2 login with publish permissions.
 */
public abstract class AuthHandler implements ComponentHandler {

    public abstract void attachContext(Context context);

    public abstract void initSdk(Context context, PlatformConfig config, AuthCallback<Integer> callback);

    public abstract void authorize(Activity currentActivity, PlatformConfig config, int authType, AuthCallback<Bundle> callback);

    public abstract void authorizeWithBundle(Activity currentActivity, PlatformConfig config, int authType, Bundle bundle, AuthCallback<Bundle> callback);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
