/*
 * Adapts the AppsFlyer library to AdSdk. init registers the config's token with a listener that
 * relays conversion and attribution results to the config's own listener, onCreate starts
 * tracking, and events are logged with the shared data merged in. init must run first, because it
 * stores the context that trackEvent later passes to logEvent. Results come back through
 * AppsFlyer's request listener as a map keyed by eventName, with msg added on error.
 */
package com.lanrato.riversdk.ad.appsflyer;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.ad.AdConversionListener;
import com.lanrato.riversdk.ad.AdPlatformConfig;
import com.lanrato.riversdk.ad.AdSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer 广告平台SDK
 */
public class AppsFlyerSdk implements AdSdk {

    /**
     * The application context rather than an activity, so it stays valid beyond any one screen; it
     * is null until init runs.
     */
    private Context context;
    /**
     * Shared report data that is copied into every event; a later put with the same key replaces
     * the earlier value.
     */
    private final Map<String, Object> publicData = new HashMap<>();

    @Override
    public void init(Context context, AdPlatformConfig config) {
        this.context = context.getApplicationContext();
        // Read only once here, so a listener set on the config after init never receives results.
        final AdConversionListener listener = config.getConversionListener();
        AppsFlyerLib.getInstance().init(config.getToken(), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                listener.onConversionDataSuccess(conversionData);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                listener.onConversionDataFail(errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                listener.onAppOpenAttribution(attributionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                listener.onAttributionFailure(errorMessage);
            }
        }, this.context);
    }

    @Override
    public void addPublicData(String key, String value) {
        publicData.put(key, value);
    }

    @Override
    public void onCreate(Activity activity) {
        // Starts AppsFlyer with this activity; until this runs, the library is initialised but not
        // started.
        AppsFlyerLib.getInstance().start(activity);
    }

    /**
     * AppsFlyer follows the sessions itself once started.
     */
    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public String getUniqueId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }

    @Override
    public void trackEvent(final String eventName, Map<String, Object> data, final AdCallback callback) {
        // Builds a fresh map for each event: shared data first, then the call's data. On a
        // duplicate key the event's own value wins, so publicData {level:1} with data {level:5}
        // sends level 5.
        Map<String, Object> values = new HashMap<>(publicData);
        if (data != null) {
            values.putAll(data);
        }
        // The callback fires only from AppsFlyer's request result, so it reports the library's
        // outcome for this event; on error the code is dropped and only the message is passed on.
        AppsFlyerLib.getInstance().logEvent(context, eventName, values, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    Map<String, String> result = new HashMap<>();
                    result.put("eventName", eventName);
                    callback.onEventTrackSuccess(result);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    Map<String, String> result = new HashMap<>();
                    result.put("eventName", eventName);
                    result.put("msg", message);
                    callback.onEventTrackFailure(result);
                }
            }
        });
    }
}
