/*
 * Sends one event to a set of analytics back ends. A Builder collects the name, optional key,
 * data, analytics, listeners and an optional AdCallback, and build(context) makes the action. For
 * each analytics, track() finds the data processor of the tracker it belongs to, shapes the data
 * with it and sends the result. It then records the event name in EventDao and passes the raw data
 * to the listeners. Tracker lookup goes through the RiverDataMonitor singleton, so its trackers
 * must be registered before track runs.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrackEventAction {
    public static final String TAG = "TrackEventAction";
    private String eventName;
    private String eventKey;
    private boolean needPublicData;
    private Context context;
    private Map<String, Object> data;
    private List<ITrackEventListener> trackEventListenerList;
    private List<IRiverDataAnalytics> analyticsList;
    private AdCallback callback;

    public TrackEventAction(Builder builder) {
        this.context = builder.context;
        this.eventName = builder.eventName;
        this.eventKey = builder.eventKey;
        this.needPublicData = builder.needPublicData;
        this.data = builder.data;
        this.trackEventListenerList = builder.trackEventListenerList;
        this.analyticsList = builder.analyticsList;
        this.callback = builder.callback;
    }

    public void track() {
        if (!TextUtils.isEmpty(eventKey)) {
            LogHelper.i(TAG, "eventName=" + eventName +", eventKey=" + eventKey);
        } else {
            LogHelper.i(TAG, "eventName=" + eventName);
        }
        // data is non-null when the action comes from build(), which swaps null for an empty map.
        LogHelper.i(TAG, "raw data=" + data.toString());
        // Analytics with no matching tracker are skipped; each of the others gets the map returned
        // by its own tracker's processor.
        for (IRiverDataAnalytics analytics : analyticsList) {
            IDataProcessor dataProcessor = getDataProcessor(analytics);
            if (dataProcessor == null) {
                continue;
            }
            Map<String, Object> processData;
            // A null or empty eventKey selects the two-argument process overload.
            if (TextUtils.isEmpty(eventKey)) {
                processData = dataProcessor.process(eventName, data);
            } else {
                processData = dataProcessor.process(eventName, eventKey, data);
            }
            // The callback overload is used only when an AdCallback was set.
            if (callback == null) {
                analytics.trackEvent(context, eventName, processData);
            } else {
                analytics.trackEvent(context, eventName, processData, callback);
            }
        }
        // Recorded once per track() call, even when no analytics matched a tracker.
        EventDao.getInstance().recordEvent(context,eventName);
        notifyEventListener(eventName,data,trackEventListenerList);
    }

    /**
     * Listeners get the raw data, not any processed map; a null or empty list notifies nobody.
     */
    private static void notifyEventListener(String eventName,Map<String, Object> data,List<ITrackEventListener> trackEventListenerList){
        if(trackEventListenerList == null || trackEventListenerList.isEmpty()){
            return ;
        }
        for(ITrackEventListener trackEventListener : trackEventListenerList){
            trackEventListener.onTrack(eventName, data);
        }
    }


    /**
     * 根据analytics获取匹配的Tracker的数据处理器
     */
    private IDataProcessor getDataProcessor(IRiverDataAnalytics analytics) {
        Map<String, Tracker> trackers = RiverDataMonitor.getInstance().getTrackers();
        Iterator<String> iterator = trackers.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            Tracker tracker = trackers.get(name);
            // Matches when analytics is an instance of the tracker's default analytics class or of
            // a subclass of it; with several matches, the first in the map's iteration order wins.
            if (tracker.provideDefaultAnalytics().getClass().isAssignableFrom(analytics.getClass())) {
                // needPublicData selects which processor the tracker returns.
                return tracker.getDataProcessor(needPublicData);
            }
        }
        LogHelper.w(TAG,"unavailable dataAnalytics! the analytics could not match any Tracker!");
        return null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String eventName;
        private String eventKey;
        private Context context;
        /**
         * Defaults to true unless needPublicData(false) is called.
         */
        private boolean needPublicData = true;
        private Map<String, Object> data;
        private List<ITrackEventListener> trackEventListenerList;
        private List<IRiverDataAnalytics> analyticsList = new ArrayList<>();
        private AdCallback callback;

        public Builder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder eventKey(String eventKey) {
            this.eventKey = eventKey;
            return this;
        }

        /**
         * Only the first non-null list is taken, copied into a new list; later calls are ignored,
         * and a null argument changes nothing.
         */
        public Builder trackListeners(List<ITrackEventListener> trackListeners) {
            if(trackListeners == null){
                return this;
            }
            if (trackEventListenerList == null) {
                trackEventListenerList = new ArrayList<>();
                trackEventListenerList.addAll(trackListeners);
            }
            return this;
        }

        /**
         * Appends, so adding the same analytics twice sends the event to it twice.
         */
        public Builder dataAnalytics(IRiverDataAnalytics analytics) {
            analyticsList.add(analytics);
            return this;
        }

        public Builder dataAnalyticsList(List<IRiverDataAnalytics> analyticsList) {
            this.analyticsList.addAll(analyticsList);
            return this;
        }

        public Builder needPublicData(boolean needPublicData) {
            this.needPublicData = needPublicData;
            return this;
        }

        public Builder data(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        public Builder callback(AdCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The context is set here rather than by a setter, so every built action carries the one
         * passed in.
         */
        public TrackEventAction build(Context context) {
            this.context = context;
            if (this.data == null) {
                this.data = new HashMap<>();
            }
            return new TrackEventAction(this);
        }
    }
}
