/*
 * Checks that Remote Config values published before start drive the SDK once init has fetched
 * them. The fetched values log prediction events to Firebase under their report names, cache the
 * dollar condition and open a popup at role report. The app instance id goes to AppsFlyer, retried
 * while the device is offline. The game starts with no active network, which is restored midway. A
 * second init shows which prediction events are logged again.
 */
package com.lanrato.riversdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.firebase.cache.FirebaseConfigCache;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RemoteConfigTest extends TrackTestBase {

    /**
     * Dollar-event condition keyed by 1000; the cache returns it unchanged, and base 2 sets the
     * dollars counted per one_dollar event.
     */
    static final String CONDITION = "{\"dollarEvent\":{\"isWork\":\"1\",\"base\":\"2\"}}";
    private ConnectivityManager network;
    private NetworkInfo online;

    /** The console has published the config before the game starts; the device is offline. */
    @Override
    public void startGame() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // rc_a has repeat 0 and rc_b repeat 1; rc_c gets no published value of its own, and its
        // ev_off is never logged.
        config.publish("predictionEvents", "[{\"eventName\":\"rc_a\",\"reportName\":\"ev_once\",\"repeat\":\"0\"},"
                + "{\"eventName\":\"rc_b\",\"reportName\":\"ev_repeat\",\"repeat\":\"1\"},{\"eventName\":\"rc_c\",\"reportName\":\"ev_off\"}]");
        config.publish("rc_a", "true");
        config.publish("rc_b", "true");
        config.publish("condition_1000", CONDITION);
        // Popup keyed by 1000 like the condition; its showUrl is the start of the page URL opened
        // after the role report.
        config.publish("popup_config_1000", "{\"open\":1,\"config\":{\"eventValue\":\"10\",\"showUrl\":\"https://events.platform.example/popup\"}}");
        // Keep the real network info for later, then drop it before start so the instance-id
        // report cannot get through.
        network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        super.startGame();
    }

    @Test
    public void configFetchedAtInitDrivesItsEventsAndPopup() throws Exception {
        driver.idle(300);
        assertEquals(1, logs("FirebaseAnalytics", "logEvent ev_once ").size());
        assertEquals(1, logs("FirebaseAnalytics", "logEvent ev_repeat ").size());
        assertTrue(logs("FirebaseAnalytics", "logEvent ev_off").isEmpty());
        assertEquals(CONDITION, FirebaseConfigCache.getInstance().getConditionEvent(driver.game()));

        // The instance id goes to AppsFlyer every 10 s until it gets through.
        driver.run("wait", "10000", "idle", "300");
        // Two failed attempts by now while offline.
        assertEquals(2, logs("AppsFlyer", "logEvent custom_firebase: no network").size());
        shadowOf(network).setActiveNetworkInfo(online);
        // Online again: the next retry gets through, and a further 30 s brings neither another
        // report nor another failure.
        driver.run("wait", "10000", "idle", "300", "wait", "30000", "idle", "300");
        String id = FirebaseAnalytics.getInstance(driver.game()).getAppInstanceId().getResult();
        assertEquals(1, logs("AppsFlyer", "logEvent custom_firebase {instance_id=" + id + "}").size());
        assertEquals(2, logs("AppsFlyer", "logEvent custom_firebase: no network").size());

        // 5 dollars at 2 dollars per event: three events.
        RiverDataMonitor.getInstance().trackNDollars(5f);
        driver.idle(300);
        assertEquals(3, logs("FirebaseAnalytics", "logEvent one_dollar ").size());

        Bundle role = new Bundle();
        role.putString("serverCode", "3");
        role.putString("roleId", "r9");
        role.putString("roleLevel", "10");
        // A role report with server code 3 opens the popup; the page URL is the published showUrl
        // followed by query parameters.
        RiverSDKApi.getInstance("gm99").sqSDKReportServerCode(driver.game(), role);
        driver.idle(500);
        String page = driver.top().getIntent().getStringExtra("URL");
        assertTrue(page, page.startsWith("https://events.platform.example/popup?"));

        // A second init applies the config again: ev_once stays at one, ev_repeat is logged a
        // second time.
        RiverSDKApi.getInstance("gm99").sqSDKInit(driver.game(), null);
        driver.idle(300);
        assertEquals(1, logs("FirebaseAnalytics", "logEvent ev_once ").size());
        assertEquals(2, logs("FirebaseAnalytics", "logEvent ev_repeat ").size());
    }
}
