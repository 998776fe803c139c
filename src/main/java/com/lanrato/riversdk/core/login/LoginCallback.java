/*
 * Wraps an AuthCallback for one login type. Each failure path (failure, cancel, error) first
 * reports the failure to RiverDataMonitor with that type, a fixed channel value and the message.
 * It then forwards the same call to the wrapped listener if one was given. Success is only
 * forwarded, not reported.
 */
package com.lanrato.riversdk.core.login;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

/**
 * 包装登录回调，并上报登录失败
 */
public class LoginCallback implements AuthCallback {

    private AuthCallback listener;
    private UserType loginType;

    public LoginCallback(UserType type, AuthCallback callback){
        this.loginType = type;
        this.listener = callback;

    }

    @Override
    public void onSuccess(Object data) {
        // The data is cast to Bundle, so a success value of any other type throws
        // ClassCastException here.
        notifySuccess((Bundle) data);
    }

    @Override
    public void onFailure(int failureCode, String msg) {
        // The failureCode is forwarded to the listener but not reported; the report always uses
        // -2.
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, -2, msg);
        if (this.listener != null) {
            this.listener.onFailure(failureCode, msg);
        }
    }

    @Override
    public void onCancel() {
        int channelId = -1;
        // The message is the string resource named r1_user_cancel, looked up with the SDK
        // application context.
        String msg = ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel");
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, channelId, msg);
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    @Override
    public void onError(int errorCode, String msg, Map customInfo) {
        int channelId = 10001;
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, channelId, msg);
        if (listener != null) {
            listener.onError(errorCode, msg, customInfo);
        }
    }

    public void notifySuccess(Bundle data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }
}
