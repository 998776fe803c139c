/*
 * Wraps a view-showing callback for one SDKCallbackType. On each of onResult, onViewShow and
 * onViewDismiss, it calls CallbackProxy's static recordEvent, logEvent and notifyEvent and then
 * delegates to the wrapped callback. SDKCallbackInstance.register creates it for WEBVIEW,
 * USERCENTER and FAQ.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Records, logs and notifies each event before forwarding it to the wrapped callback.
 */
public class ShowViewCallbackLogProxy extends ShowViewCallback {

    public ShowViewCallbackLogProxy(SDKCallbackInstance.SDKCallbackType type, SDKCallback2 callback) {
        this.type = type;
        this.callback = callback;
    }


    private final static String TAG = "LogSVCallbackProxy";

    private SDKCallbackInstance.SDKCallbackType type;

    private SDKCallback2 callback;

    @Override
    public void onResult(int statusCode, Map<String, String> params) {
        CallbackProxy.recordEvent(type, "onResult");
        CallbackProxy.logEvent("onResult statusCode=" + statusCode + " params=" + params);
        CallbackProxy.notifyEvent(type, "onResult");
        // Delegation comes last, so an exception thrown by any of the record, log or notify steps
        // stops the wrapped callback from being called.
        callback.onResult(statusCode, params);
    }

    @Override
    public void onViewShow() {
        CallbackProxy.recordEvent(type, "onViewShow");
        CallbackProxy.logEvent("onViewShow");
        CallbackProxy.notifyEvent(type, "onViewShow");

        callback.onViewShow();
    }

    @Override
    public void onViewDismiss() {
        CallbackProxy.recordEvent(type, "onViewDismiss");
        CallbackProxy.logEvent("onViewDismiss");
        CallbackProxy.notifyEvent(type, "onViewDismiss");
        callback.onViewDismiss();
    }

}
