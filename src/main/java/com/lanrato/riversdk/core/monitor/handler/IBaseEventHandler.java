/*
 * Generic tracking calls: an event category, optionally a specific key, and a payload given either
 * as a JSON string or as a map.
 */
package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * 通用打点：eventName为事件类别，eventKey为具体动作，数据为Map或JSON字符串
 */
public interface IBaseEventHandler {

    void trackEvent(String eventName, String jsonString);

    void trackEvent(String eventName, String eventKey, String jsonString);

    void trackEvent(String eventName, Map<String, Object> data);

    void trackEvent(String eventName, String eventKey, Map<String, Object> data);
}
