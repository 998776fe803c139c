/*
 * Wraps a login or register ResponseCallback. Successes pass straight through; errors are first
 * reported to RiverDataMonitor and then forwarded. markAsRegister must be called before the
 * request finishes, so that a failure is counted as a registration failure rather than a login
 * failure of loginType.
 */
package com.lanrato.riversdk.core.login;

import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONObject;

/**
 * 包装登录/注册请求回调，并上报网络失败
 */
public class LoginRequest implements ResponseCallback<JSONObject> {

    private UserType loginType;
    private ResponseCallback<JSONObject> listener;
    private boolean isRegister = false;

    public LoginRequest(UserType type, ResponseCallback<JSONObject> callback) {
        this.loginType = type;
        this.listener = callback;
    }

    public void markAsRegister() {
        isRegister = true;
    }

    @Override
    public void callbackSuccess(JSONObject result) {
        if (listener != null) {
            listener.callbackSuccess(result);
        }
    }

    @Override
    public void callbackError(String msg) {
        // Both branches report the same fixed code 10001 together with the error message.
        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10001, msg);
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(loginType, 10001, msg);
        }
        // The failure is reported even when no listener was given.
        if (listener != null) {
            listener.callbackError(msg);
        }
    }
}
