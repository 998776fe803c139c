/*
 * No-op ICustomEventHandler. Every trackEvent overload discards its arguments, and needPublicData
 * returns this without storing the flag, so code written for a real handler, chained calls
 * included, runs unchanged and reports nothing.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.ad.AdCallback;

import java.util.Map;

public class EmptyCustomEventHandler implements ICustomEventHandler {
    @Override
    public void trackEvent(String eventName, String jsonString) {

    }

    @Override
    public void trackEvent(String eventName, String eventKey, String jsonString) {

    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {

    }

    @Override
    public void trackEvent(String eventName, String eventKey, Map<String, Object> data) {

    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, AdCallback callback) {

    }

    @Override
    public ICustomEventHandler needPublicData(boolean needPublicData) {
        return this;
    }
}
