package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.ad.AdCallback;

import java.util.Map;

/**
 * Declares the tracking call that takes an AdCallback alongside the event name and data.
 */
public interface IExtraEventHandler {
    /**
     * 该接口主要用于处理事件上报后后续的一些动作
     *
     */
    void trackEvent(String eventName, Map<String, Object> data, AdCallback callback);

}
