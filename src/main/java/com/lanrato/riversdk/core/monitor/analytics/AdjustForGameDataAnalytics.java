/*
 * Adjust sender for game events: both overloads take the event token from the params entry under
 * ReportParams.EVENT_NAME and pass it with the event key to AnalyticsDispatcher as a game event.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.adplatform.AnalyticsDispatcher;
import com.lanrato.riversdk.core.monitor.constants.ReportParams;

import java.util.Map;

class AdjustForGameDataAnalytics extends AdjustDataAnalytics {

    @Override
    public void trackEvent(Context context, String eventKey, Map<String, Object> params) {
        String eventToken = (String) params.get(ReportParams.EVENT_NAME);
        AnalyticsDispatcher.getInstance().trackGameEvent(eventKey, eventToken, params);
    }

    @Override
    public void trackEvent(Context context, String eventKey, Map<String, Object> params, AdCallback callback) {
        // The callback is not passed on or called; the event is sent exactly as by the
        // three-argument overload.
        LogHelper.w("AdjustForGameDataAnalytics", "adjust 上报游戏事件暂不提供上报结果回调");
        String eventToken = (String) params.get(ReportParams.EVENT_NAME);
        AnalyticsDispatcher.getInstance().trackGameEvent(eventKey, eventToken, params);
    }
}
