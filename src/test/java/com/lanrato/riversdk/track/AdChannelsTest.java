/*
 * Runs the game with AdjustConfiguredApp so both the AppsFlyer and the Adjust trackers start. It
 * then checks their start-up, their pause and resume as the app goes home and back, the push token
 * both receive, and that the install report is sent only once.
 */
package com.lanrato.riversdk.track;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.RiverSDKApi;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Swaps in the application that adds an Adjust token before the SDK starts.
 */
@Config(application = AdjustConfiguredApp.class)
public class AdChannelsTest extends TrackTestBase {

    @Test
    public void adPlatformsStartWithTheirKeysAndFollowTheApp() throws Exception {
        // One second at home gives the pause and the second resume checked below, and the push
        // token follows.
        driver.run("idle", "300", "home", "1000", "push", "token", "push-t1", "idle", "300");
        Context app = driver.game().getApplicationContext();
        // The install report sends the AppsFlyer id as apps.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app),
                driver.server.callsTo("passport.sdk.example/installInfo").get(0).param("apps"));
        assertEquals(1, logs("AppsFlyer", "start launch=1").size());
        assertEquals(1, logs("Adjust", "onCreate environment=production").size());
        assertEquals(1, logs("Adjust", "session paused").size());
        // Two resumes, one at start and one on return from home, around the single pause.
        assertEquals(2, logs("Adjust", "session resumed").size());
        assertEquals("push-t1", app.getSharedPreferences("appsflyer-data", 0).getString("uninstallToken", null));
        assertEquals("push-t1", app.getSharedPreferences("adjust-data", 0).getString("pushToken", null));

        // The install is reported once, not again at a later init.
        RiverSDKApi.getInstance("gm99").sqSDKInit(driver.game(), null);
        driver.idle(300);
        assertEquals(1, driver.server.callsTo("passport.sdk.example/installInfo").size());
    }
}
