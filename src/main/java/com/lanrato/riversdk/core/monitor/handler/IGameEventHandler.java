/*
 * Reports one game event under both cpEventName and riverEventName, with its data as a string.
 */
package com.lanrato.riversdk.core.monitor.handler;

/**
 * 游戏事件
 */
public interface IGameEventHandler {

    void trackGameEvent(String cpEventName, String riverEventName, String eventData);
}
