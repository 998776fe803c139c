/*
 * Checks that the game's role report and purchase, sent through the JS bridge, reach the U8
 * channel with the game's fields decoded. roleName travels as base64 of the URI-encoded name and
 * must appear in the logs as the plain name. The local logged helper matches by containment,
 * unlike WebTestBase's exact one.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ChannelCallsTest extends GameTestBase {

    /**
     * Encoded the way the game sends names: URI-encode, then base64 without line breaks. The
     * channel logs must show the name with both encodings undone.
     */
    private static final String ROLE_NAME = Base64.encodeToString(Uri.encode("张三").getBytes(), Base64.NO_WRAP);

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(msg));
    }

    @Test
    public void roleReportAndPayReachTheChannelWithTheGamesFields() throws Exception {
        driver.idle(300);
        driver.run("js", "submitExtraData", "{\"dataType\":9,\"serverId\":\"7\",\"roleId\":\"r1\",\"roleName\":\"" + ROLE_NAME
                + "\",\"moneyNum\":\"0\",\"roleCreateTime\":\"0\",\"roleLevelUpTime\":\"0\",\"totalCoin\":\"0\",\"consumeCoin\":\"0\","
                + "\"itemConsumeTime\":\"0\",\"powerChangeTime\":\"0\",\"eventName\":\"level\",\"eventKey\":\"up\",\"eventValue\":\"5\"}");
        assertTrue(logged("[U8SDK TEST]", "serverID=7, serverName=null, roleID=r1, roleName=张三"));
        // The event line joins eventName, eventKey and eventValue, so level, up and 5 appear as
        // levelup5.
        assertTrue(logged("#########事件上报#########：", "levelup5"));

        // roleLevel is sent as a JSON number 12 and must be logged as the text 12. mallId appears
        // under the REMARK log tag.
        driver.run("js", "sdkVip", "{\"orderId\":\"o-1\",\"roleName\":\"" + ROLE_NAME + "\",\"productId\":\"gem_60\","
                + "\"serverId\":\"7\",\"roleId\":\"r1\",\"roleLevel\":12,\"mallId\":\"m9\"}");
        assertTrue(logged("购买-orderID是：", "o-1"));
        assertTrue(logged("购买-roleName是：", "张三"));
        assertTrue(logged("购买-roleLevel是：", "12"));
        assertTrue(logged("购买-mallId-REMARK是：", "m9"));
    }
}
