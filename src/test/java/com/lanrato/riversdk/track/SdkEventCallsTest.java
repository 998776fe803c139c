/*
 * Drives public SDK calls through the driver's sdk step and checks which tracker each event
 * reaches. A game event goes to AppsFlyer with its pair and to Firebase under the key name. Google
 * and Facebook events go to their own loggers, and the game version travels in the background
 * statistics sent on home. Conversion data pushed from AppsFlyer reaches the registered callback
 * with code 1.
 */
package com.lanrato.riversdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import org.junit.Test;

public class SdkEventCallsTest extends TrackTestBase {

    @Test
    public void gameAndPlatformEventsAndTheConversionData() throws Exception {
        driver.run("sdk", "sqSDKSetGameVersion", "2.0.1", "sdk", "sqSDKTrackGameEvent", "level_up,lv,10",
                "sdk", "sqSDKReportGoogleEvent", "tutorial,1", "sdk", "sqSDKReportFacebookEvent", "fb_buy,1.5,{\"k\":\"v\"}",
                "sdk", "sqSDKSetAdChannelDataCallback", "-", "home", "1000", "idle", "300");
        // level_up,lv,10 reaches AppsFlyer as level_up with lv=10, while Firebase logs it under
        // the name lv.
        assertEquals(1, logs("AppsFlyer", "logEvent level_up {lv=10}").size());
        assertEquals(1, logs("FirebaseAnalytics", "logEvent lv ").size());
        assertEquals(1, logs("FirebaseAnalytics", "logEvent tutorial ").size());
        assertEquals(1, logs("AppEventsLogger", "logEvent fb_buy 1.5 Bundle[{k=v}]").size());
        // Going home and waiting sends the background statistics, which carry the version set by
        // the first call.
        assertTrue(logs("AppsFlyer", "logEvent custom_sdk_statistics {app_background={").get(0).contains("\"gameVersion\":\"2.0.1\""));

        AppsFlyerLib.getInstance().reportConversionData(Map.of("af_status", "Non-organic", "is_first_launch", true));
        assertSeen("[sdk] sqSDKSetAdChannelDataCallback 1 {af_status=Non-organic, is_first_launch=true}");
    }
}
