/*
 * Turns remote-config prediction rules, given as JSON text, into Firebase analytics events. For
 * each rule it reads a boolean flag from FirebaseRemoteConfig and asks EventDao whether the paired
 * event was already reported. It sends the event when the flag is true and the event has not yet
 * been reported, or when the rule allows repeats. It also holds one parsed ConditionEvent in
 * memory, with FirebaseConfigCache as its persistent copy, and builds config keys tied to the app
 * version. Parse failures are printed and swallowed rather than thrown.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.core.firebase.cache.FirebaseConfigCache;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONArray;

public class RemoteConfigManager {

    public static final String TAG = "RemoteConfigManager";

    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private volatile static RemoteConfigManager instance = null;

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Expects a JSON array of SingleCondition objects, each naming a remote-config flag, an event
     * to report and a repeat marker.
     */
    public void checkPredictionEvents(Context context,String conditionStr) {
        LogHelper.w(TAG,"checkPredictionEvents:\n" + JsonFormatter.format(conditionStr));
        if(TextUtils.isEmpty(conditionStr)) return;
        try {
            SingleCondition[] singleConditions = GsonUtils.getGson().fromJson(conditionStr,SingleCondition[].class);
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            for (SingleCondition singleCondition : singleConditions) {
                String checkPoint = singleCondition.getEventName();
                String reportEvent = singleCondition.getReportName();
                // Only the exact string "1" enables repeats; null or any other value limits the
                // event to a single report.
                boolean isRepeat = "1".equals(singleCondition.getRepeat());
                boolean hasReported = EventDao.getInstance().hasReportedEvent(context,reportEvent);
                // Example: flag true, repeat "0" and already reported gives false, so nothing is
                // sent; the same rule with repeat "1" is sent on every call.
                if (mFirebaseRemoteConfig.getBoolean(checkPoint) && (isRepeat || !hasReported)) { //只要repeat，就直接上报
                    LogHelper.i(TAG,"checkPoint:" + checkPoint + "_value:" +  mFirebaseRemoteConfig.getBoolean(checkPoint) + " reportEvent:" + reportEvent + " has been executed");
                    RiverDataMonitor monitor = RiverDataMonitor.getInstance();
                    HashMap<String, Object> params = new HashMap<>();
                    // Events are sent with an empty parameter map, so only the event name reaches
                    // Firebase.
                    monitor.withAnalytics(AnalyticsProvider.FIREBASE)
                            .trackEvent(reportEvent, params);
                }
            }

        } catch (Exception e) {
            // Any exception, from Gson or from a later rule, stops processing of the remaining
            // rules.
            e.printStackTrace();
        }
    }

    /**
     * Expects two parallel arrays, flags first and events second, such as
     * [["f1","f2"],["e1","e2"]], where index i pairs flag i with event i; this format has no
     * repeat option.
     */
    public void checkPredictionEventList(Context context,String predictionEvent) {
        LogHelper.w(TAG,"predictionEvent:\n" + JsonFormatter.format(predictionEvent));
        if(TextUtils.isEmpty(predictionEvent)) return;
        try {
            JSONArray jsonArray = new JSONArray(predictionEvent);
            JSONArray funcJsonArray = jsonArray.getJSONArray(0);
            JSONArray eventJsonArray = jsonArray.getJSONArray(1);
            // If the lengths differ, no pair is checked at all, so nothing is reported.
            if (funcJsonArray.length() != eventJsonArray.length()) {
                LogHelper.w(TAG,"warning:Firebase remote config predictionfunc not match");
                return;
            }

            for (int index = 0; index < funcJsonArray.length(); index++) {
                String checkPoint = funcJsonArray.getString(index);
                LogHelper.i(TAG,"checkPoint:" + checkPoint);

                FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                String reportEvent = eventJsonArray.getString(index);
                boolean hasReported = EventDao.getInstance().hasReportedEvent(context,reportEvent);
                if (mFirebaseRemoteConfig.getBoolean(checkPoint) && !hasReported) {
                    LogHelper.i(TAG,"checkPoint:" + checkPoint + "_value:" +  mFirebaseRemoteConfig.getBoolean(checkPoint) + " reportEvent:" + reportEvent);
                    RiverDataMonitor monitor = RiverDataMonitor.getInstance();
                    HashMap<String, Object> params = new HashMap<>();
                    monitor.withAnalytics(AnalyticsProvider.FIREBASE)
                            .trackEvent(reportEvent, params);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In-memory copy filled by saveConditionEvent or lazily by getConditionEvent; it has no
     * synchronization.
     */
    private ConditionEvent conditionEvent;

    public void saveConditionEvent(Context context, String remoteConfig) {
        LogHelper.w(TAG, "remoteconfig conditionEvent:\n" + JsonFormatter.format(remoteConfig));
        if(TextUtils.isEmpty(remoteConfig)) return;
        try {
            // Parsing runs before persisting, so malformed JSON throws before the save and leaves
            // both the stored text and the previous in-memory value unchanged.
            conditionEvent = GsonUtils.getGson().fromJson(remoteConfig, ConditionEvent.class);
            FirebaseConfigCache.getInstance().saveConditionEvent(context, remoteConfig);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the in-memory value when present; otherwise it parses the stored text. A null parse
     * result is not remembered, so the next call reads storage again.
     */
    public ConditionEvent getConditionEvent(Context context) {
        if (conditionEvent != null) {
            return conditionEvent;
        }
        String remoteConfig = FirebaseConfigCache.getInstance().getConditionEvent(context);
        try {
            conditionEvent = GsonUtils.getGson().fromJson(remoteConfig, ConditionEvent.class);
            return conditionEvent;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getConditionKey(Context context) {
        // Dots are stripped from the version name, so version "2.3.1" gives the key
        // "condition_231".
        String key = "condition_" + AppInfoUtils.getVersionName(context).replace(".", "");
        LogHelper.i(TAG,"condition event key=" + key);
        return key;
    }

    public static String getPopupConfigKey(Context context) {
        // Same scheme with a different prefix: version "1.0.5" gives "popup_config_105".
        String key = "popup_config_" + AppInfoUtils.getVersionName(context).replace(".", "");
        LogHelper.i(TAG,"condition event key=" + key);
        return key;
    }
}
