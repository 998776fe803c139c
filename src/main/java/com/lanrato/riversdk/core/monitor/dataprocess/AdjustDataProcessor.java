/*
 * Reshapes event data for Adjust into a new map holding user params plus eventType, eventName and
 * eventValue entries. The three-argument overload serialises the incoming data to JSON as
 * eventValue. The two-argument overload instead copies eventName and eventValue strings already
 * present in the data.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.HashMap;
import java.util.Map;

public class AdjustDataProcessor extends DefaultDataProcessor {
    public static final String EVENTTYPE = "eventType";
    public static final String EVENTNAME = "eventName";
    public static final String EVENTVALUE = "eventValue";

    public AdjustDataProcessor(boolean needPublicParams) {
        super(needPublicParams);
    }

    @Override
    public Map<String, Object> process(String eventType, String eventName, Map<String, Object> data) {
        Map<String, Object> finalData = new HashMap<>();
        // 添加用户信息
        TrackEventUtil.addUserParams(finalData);

        // 添加公共参数
        if(needPublicParams){
            // Public params go into the caller's data map rather than finalData, so they end up
            // inside the JSON eventValue, and the caller's map is changed.
            TrackEventUtil.addPublicParams(data);
        }

        // 添加事件类型
        finalData.put(EVENTTYPE, eventType);
        finalData.put(EVENTNAME, eventName);
        finalData.put(EVENTVALUE, GsonUtils.getGson().toJson(data));

        return finalData;
    }

    @Override
    public Map<String, Object> process(String eventType, Map<String, Object> data) {
        Map<String, Object> finalData = new HashMap<>();
        // 添加用户信息
        TrackEventUtil.addUserParams(finalData);

        try {

            // A non-String value or a null data map throws here and is caught below, leaving
            // finalData with only the user params. This overload never adds public params.
            String eventName = (String) data.get(EVENTNAME);
            String eventValue = (String) data.get(EVENTVALUE);

            finalData.put(EVENTTYPE, eventType);
            finalData.put(EVENTNAME, eventName);
            finalData.put(EVENTVALUE, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return finalData;
    }
}
