/*
 * Turns an event into a one-entry map for AppsFlyer: the key is the event name and the value is
 * the event data serialised as JSON, after public params are optionally added into that data. The
 * two-argument process is inherited unchanged from DefaultDataProcessor.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerDataProcessor extends DefaultDataProcessor {

    public AppsFlyerDataProcessor(boolean needPublicParams) {
        super(needPublicParams);
    }

    @Override
    public Map<String, Object> process(String eventType, String eventName, Map<String, Object> data) {
        if (needPublicParams) {
            TrackEventUtil.addPublicParams(data);
        }
        String eventValue = GsonUtils.getGson().toJson(data);

        Map<String, Object> finalData = new HashMap<>();
        // For example, eventName "level_up" with data {lv=3} gives {"level_up" → "{\"lv\":3}"}.
        finalData.put(eventName, eventValue);
        return finalData;
    }
}
