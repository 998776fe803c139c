/*
 * Callback receiving each reported event's name and its data map.
 */
package com.lanrato.riversdk.core.monitor.listener;

import java.util.Map;

/**
 * 事件上报后的监听
 */
public interface ITrackEventListener {

    void onTrack(String eventName, Map<String, Object> data);
}
