/*
 * Maps event names to Adjust event tokens and sends the events through AdChannelManager for
 * AdjustChannel. The name-to-token table comes from the asset file event_types.json; it is loaded
 * once under a lock, either in the background at init or on the first lookup. Tracking calls are
 * posted to a dedicated HandlerThread created by init, so init must run before any track method.
 */
package com.lanrato.riversdk.core.adplatform;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * adjust事件都是通过eventToken来触发
 * 因此需根据名字转化token，然后根据需要触发事件(游戏事件和sdk事件)
 */
public class AnalyticsDispatcher {

    public static final String TAG = "AdjustEventManager";

    public static final String EVENT_TYPES_FILE = "event_types.json";
    public static final String KEY_EVENTS = "events";
    public static final String KEY_NAME = "name";
    public static final String KEY_TOKEN = "token";

    // sdk事件事件名字
    public static final String SDK_EVENT = "sdk_event";
    //游戏事件事件名字
    public static final String GAME_EVENT = "game_event";

    private Context context;

    /**
     * Serializes table loading, so the background load and a lookup cannot fill the map at the
     * same time.
     */
    private Object lock = new Object();

    /**
     * Empty means not loaded; a missing or empty asset file leaves it empty, so each later lookup
     * retries the read.
     */
    private final Map<String, String> tokenByName = new HashMap<>();

    private HandlerThread handlerThread;

    private Handler handler;

    private static volatile AnalyticsDispatcher instance;

    private AnalyticsDispatcher() {

    }

    public static AnalyticsDispatcher getInstance() {

        if (instance == null) {
            synchronized (AnalyticsDispatcher.class) {
                if (instance == null) {
                    instance = new AnalyticsDispatcher();
                }
            }
        }
        return instance;

    }

    /**
     * The table load is queued before the handler thread exists, and lookups made before it
     * finishes load the table themselves.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        loadEventTypesAsync(this.context);
        handlerThread = new HandlerThread("track-adjust-event-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * event token json file
     *
     * @param context
     */
    private void loadEventTypesAsync(final Context context) {
        ThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                loadEventTypes(context);
            }
        });
    }

    private void loadEventTypes(Context context) {
        synchronized (lock) {
            // Loads only into an empty map, so a second call cannot duplicate or overwrite
            // entries.
            if (tokenByName.keySet().isEmpty()) {
                String json = FileUtils.readAssetFile(EVENT_TYPES_FILE, context);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    // Expected shape: {"events":[{"name":"...","token":"..."}]}; entries without a
                    // name are skipped, a missing token is stored as "", and a repeated name keeps
                    // the last token.
                    JSONArray events = new JSONObject(json).optJSONArray(KEY_EVENTS);
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject eventObject = events.getJSONObject(i);
                        String name = eventObject.optString(KEY_NAME);
                        String token = eventObject.optString(KEY_TOKEN);
                        if (!TextUtils.isEmpty(name)) {
                            tokenByName.put(name, token);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop, and entries read before it stay in the map.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for an empty name or a name absent from the table.
     */
    public String getTransformedEventName(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }
        // Holding the lock makes a lookup wait for a load already in progress; loadEventTypes
        // takes the same lock again, which Java allows.
        synchronized (lock) {
            if (tokenByName.isEmpty()) {
                loadEventTypes(context);
            }
        }
        String transformedEventName = tokenByName.get(eventName);
        LogHelper.i(TAG, "getTransformedEventName token=" + transformedEventName);
        return transformedEventName;
    }

    public void trackSdkEvent(String eventName, Map<String, Object> data) {
        trackSdkEvent(eventName, data, null);
    }

    public void trackSdkEvent(final String eventName, final Map<String, Object> data, final AdCallback adCallback) {

        // Runs on the handler thread, so an asset read during lookup stays off the caller's thread
        // and events are sent in post order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The token is looked up under the fixed SDK_EVENT key, and data and adCallback
                // are passed through unchanged.
                String token = getTransformedEventName(SDK_EVENT);
                if (!TextUtils.isEmpty(token)) {
                    AdChannelManager.getInstance().trackEvent(AdjustChannel.class, token, data, adCallback);
                } else {
                    LogHelper.e(TAG, SDK_EVENT + " token has not been config on the adjust platform! ");
                }
            }
        });

    }


    /**
     * Tries the event's own token first, then the GAME_EVENT token; for example, a name missing
     * from the file is sent under the game_event token, and if neither is found an error is
     * logged.
     */
    public void trackGameEvent(final String category, final String eventName, final Map<String, Object> data) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                String token = getTransformedEventName(eventName);
                if (TextUtils.isEmpty(token)) {
                    token = getTransformedEventName(GAME_EVENT);
                }
                if (!TextUtils.isEmpty(token)) {
                    AdChannelManager.getInstance().trackEvent(AdjustChannel.class, token, data);
                } else {
                    LogHelper.e(TAG, String.format("%s or %s could not macth any adjust event token", eventName, GAME_EVENT));
                }
            }
        });

    }


}
