/*
 * Gathers the SDK's statistics, function, UI, failure, ad and game event contracts into one
 * interface. It adds a check for whether an event name was already reported, listener
 * registration, a network-error tracker, and withAnalytics, which yields a custom handler for a
 * given analytics instance.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;

public interface IEventHandler extends IBaseEventHandler, ISDKStatisticsEventHandler
        , ISDKFuncEventHandler, ISDKUIEventHandler
        , ISDKFailedEventHandler, ISDKAdEventHandler, IGameEventHandler {

    /**
     * 是否已经发送该类型的事件
     * */
    boolean hasReportedEvent(String eventName);

    void registerTrackEventListener(ITrackEventListener listener);

    ICustomEventHandler withAnalytics(IRiverDataAnalytics dataAnalytics);

    void trackNetErrorEvent(String error_code, String error_message, String script_version, String url);
}
