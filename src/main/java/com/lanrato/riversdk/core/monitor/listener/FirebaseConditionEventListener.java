/*
 * Writes each tracked event's name to the debug log and ignores the data map.
 */
package com.lanrato.riversdk.core.monitor.listener;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

/**
 * First listener of every tracked event. The one Firebase condition known so far (the dollar
 * event of the remote config) is acted on in RiverDataMonitor.trackNDollars, so here the events
 * are only logged.
 */
public class FirebaseConditionEventListener implements ITrackEventListener {

    public static final String TAG = "FirebaseConditionEventListener";

    @Override
    public void onTrack(String eventName, Map<String, Object> data) {
        LogHelper.d(TAG, "onTrack eventName=" + eventName);
    }
}
