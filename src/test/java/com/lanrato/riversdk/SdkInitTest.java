/*
 * Robolectric test driven through GameTestBase's driver. After the game starts, it checks the
 * U8SDK init log, the init event log, the current Activity and the requests the driver's server
 * received. It then calls sqSDKInit for gm99 directly and checks the map that comes back.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.RiverSDKApi;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkInitTest extends GameTestBase {

    @Test
    public void initFromTheGameReachesTheSdkAndBack() throws Exception {
        // Lets queued start-up work run before anything is checked.
        driver.idle(500);
        assertTrue(ShadowLog.getLogsForTag("U8SDK").stream().anyMatch(log -> log.msg.equals("init result.code:1;msg:init success")));
        assertTrue(ShadowLog.getLogsForTag("#########事件上报#########：").stream()
                .anyMatch(log -> log.msg.equals("custom_losslogo_displayclient_init")));
        assertEquals(driver.game(), RiverSDKApplicationProxy.getCurrentActivity());
        // Both requests must reach the driver's server during start-up, before the explicit init
        // below is made.
        assertFalse(driver.server.callsTo("passport.sdk.example/startup_login_cv").isEmpty());
        assertFalse(driver.server.callsTo("passport.sdk.example/installInfo").isEmpty());

        // The AtomicReference carries the map out of the anonymous callback. If onResult never
        // runs it stays null, and map.get below then throws a NullPointerException.
        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        RiverSDKApi.getInstance("gm99").sqSDKInit(driver.game(), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                result.set(map);
            }
        });
        driver.idle(200);
        Map<String, String> map = result.get();
        assertEquals("com.gm99.dzg", map.get("packageName"));
        assertEquals("52", map.get("gid"));
        assertEquals("gm99", map.get("ptCode"));
        assertEquals("1", map.get("pid"));
        assertEquals("googlePlay", map.get("channelId"));
        assertTrue(map.containsKey("device"));
    }
}
