/*
 * Decorates an SDKCallback2 with bookkeeping tied to one SDKCallbackInstance type. Each onResult
 * first stores the event name in a map shared by all proxies, then logs the status and params at
 * info level, then logs the type at debug level, and only then calls the wrapped callback.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry wrapper for the result-type callbacks: records, logs and notifies each event, then
 * forwards it to the wrapped callback.
 */
public class CallbackProxy extends SDKCallback2 {

    private static final String TAG = "CallbackProxy";

    /**
     * Static and shared by every proxy, holding the last event name for each callback type. A
     * newer event for the same type overwrites the older one.
     */
    private static final Map<SDKCallbackInstance.SDKCallbackType, String> lastEvents = new HashMap<>();

    private final SDKCallbackInstance.SDKCallbackType type;

    private final SDKCallback2 callback;

    public CallbackProxy(SDKCallbackInstance.SDKCallbackType type, SDKCallback2 callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onResult(int statusCode, Map<String, String> params) {
        recordEvent(type, "onResult");
        logEvent("onResult statusCode=" + statusCode + " params=" + params);
        notifyEvent(type, "onResult");
        // The wrapped callback runs last, so the record and the log lines already exist even if it
        // throws.
        callback.onResult(statusCode, params);
    }

    /**
     * Synchronized because the map is a plain HashMap shared by proxies that may fire on different
     * threads.
     */
    public static synchronized void recordEvent(SDKCallbackInstance.SDKCallbackType type, String event) {
        lastEvents.put(type, event);
    }

    public static void logEvent(String event) {
        LogHelper.i(TAG, event);
    }

    public static void notifyEvent(SDKCallbackInstance.SDKCallbackType type, String event) {
        // Only a debug log line, shaped "callback[<type>] onResult".
        LogHelper.d(TAG, "callback[" + type + "] " + event);
    }
}
