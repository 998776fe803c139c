/*
 * Forwards custom events to TrackEventAction, building a new action on every call. Each action
 * combines the stored context, analytics instance and listener list with that call's name,
 * optional key, data and optional ad callback. The String overloads first parse the JSON into a
 * Map with Gson; a malformed string is caught and printed, and nothing is tracked. needPublicData
 * is mutable state read by every later call on this instance. It defaults to true, and its setter
 * returns this, so it can be chained before a trackEvent call.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.monitor.TrackEventAction;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

public class CustomEventHandlerImpl implements ICustomEventHandler {
    private Context context;
    private IRiverDataAnalytics dataAnalytics;
    /**
     * Stored as the reference given, so listeners the owner adds to this list later are passed to
     * subsequent actions.
     */
    private List<ITrackEventListener> trackEventListeners;
    /**
     * Read on each trackEvent call, so a change made through needPublicData affects every later
     * event, not just the next one.
     */
    private boolean needPublicData = true;

    public CustomEventHandlerImpl(Context context, IRiverDataAnalytics dataAnalytics, List<ITrackEventListener> trackEventListeners) {
        this.context = context;
        this.dataAnalytics = dataAnalytics;
        this.trackEventListeners = trackEventListeners;
    }

    /**
     * jsonString为已序列化的事件数据
     */
    @Override
    public void trackEvent(String eventName, String jsonString){
        try {
            // Only JsonSyntaxException is caught; any exception thrown while building or tracking
            // the action propagates to the caller.
            Map<String,Object> data = GsonUtils.getGson().fromJson(jsonString,Map.class);
            TrackEventAction.builder()
                    .eventName(eventName)
                    .data(data)
                    .needPublicData(needPublicData)
                    .dataAnalytics(dataAnalytics)
                    .trackListeners(trackEventListeners)
                    .build(context)
                    .track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * jsonString为已序列化的事件数据
     */
    @Override
    public void trackEvent(String eventName, String eventKey, String jsonString) {
        // Same as the two-argument String overload, but also passes eventKey to the action.
        try {
            Map<String,Object> data = GsonUtils.getGson().fromJson(jsonString,Map.class);
            TrackEventAction.builder()
                    .eventName(eventName)
                    .eventKey(eventKey)
                    .data(data)
                    .needPublicData(needPublicData)
                    .dataAnalytics(dataAnalytics)
                    .trackListeners(trackEventListeners)
                    .build(context)
                    .track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        // Map overloads skip parsing and catch nothing, so failures inside build or track reach
        // the caller.
        TrackEventAction.builder()
                .eventName(eventName)
                .data(data)
                .needPublicData(needPublicData)
                .dataAnalytics(dataAnalytics)
                .trackListeners(trackEventListeners)
                .build(context)
                .track();
    }

    @Override
    public void trackEvent(String eventName, String eventKey, Map<String, Object> data) {
        TrackEventAction.builder()
                .eventName(eventName)
                .eventKey(eventKey)
                .data(data)
                .needPublicData(needPublicData)
                .dataAnalytics(dataAnalytics)
                .trackListeners(trackEventListeners)
                .build(context)
                .track();
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, AdCallback callback) {
        // The only overload that attaches an AdCallback; it carries no eventKey.
        TrackEventAction.builder()
                .eventName(eventName)
                .data(data)
                .needPublicData(needPublicData)
                .dataAnalytics(dataAnalytics)
                .trackListeners(trackEventListeners)
                .callback(callback)
                .build(context)
                .track();
    }

    @Override
    public ICustomEventHandler needPublicData(boolean needPublicData) {
        // Persists on the instance rather than applying to one call only.
        this.needPublicData = needPublicData;
        return this;
    }
}
