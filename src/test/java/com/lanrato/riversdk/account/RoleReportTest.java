/*
 * Checks that role and event reports from the game reach the servers. js submitExtraData with
 * dataType 8 reports the role to the enter_server route and saves the role id and server code in
 * LoginDao. sqSDKReportServerCode does the same from a Bundle. dataType 9 is expected to become an
 * AppsFlyer event. A guest login comes first, because the report is tied to the logged-in account
 * name.
 */
package com.lanrato.riversdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.gm99.dzg.server.AccountRoutes;
import com.gm99.dzg.server.StandInServer;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.gm99.login.dao.LoginDao;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RoleReportTest extends GameTestBase {

    /**
     * This builds the game's JSON with the role name in Base64. The event fields are expected to
     * appear in the AppsFlyer log for type 9 as "logEvent eventName {eventKey=eventValue}".
     */
    static String extraData(int dataType) {
        return "{\"dataType\":" + dataType + ",\"serverId\":\"3\",\"roleId\":\"r9\",\"roleName\":\"SGVybw==\",\"roleLevel\":\"12\","
                + "\"moneyNum\":\"0\",\"roleCreateTime\":\"0\",\"roleLevelUpTime\":\"0\",\"totalCoin\":\"0\",\"consumeCoin\":\"0\","
                + "\"itemConsumeTime\":\"0\",\"powerChangeTime\":\"0\",\"eventName\":\"lvlup\",\"eventKey\":\"k\",\"eventValue\":\"v\"}";
    }

    @Test
    public void rolesAndEventsFromTheGameReachTheServers() throws Exception {
        AccountRoutes.accounts.clear();
        driver.run("js", "login", "idle", "200", "click", "btn_guest", "idle", "300");
        AccountRoutes.Account guest = AccountRoutes.accounts.values().iterator().next();
        driver.run("js", "submitExtraData", extraData(8), "idle", "500");
        StandInServer.Call call = driver.server.callsTo("login.example/enter_server").get(0);
        assertEquals(guest.name, call.param("loginName"));
        // The role recorded on the server account must hold the server, the role id, the name as
        // the plain text shown, and an empty fourth entry.
        assertEquals(Arrays.asList("3", "r9", "Hero", ""), Arrays.asList(guest.role));
        assertEquals("r9", LoginDao.getInstance().getRoleId(driver.game()));
        assertEquals("3", LoginDao.getInstance().getServerCode(driver.game()));
        // The report also leads to a get_sdk_param action on the stats route.
        assertTrue(driver.server.callsTo("stats.example/river_sdk/execute").stream().anyMatch(c -> "get_sdk_param".equals(c.param("action"))));

        Bundle role = new Bundle();
        for (String[] pair : new String[][]{{"serverCode", "5"}, {"roleId", "r1"}, {"roleName", "Ann"}, {"roleLevel", "30"}, {"vipLevel", "4"}, {"diamonds", "99"}}) {
            role.putString(pair[0], pair[1]);
        }
        // Bundle keys map one to one onto request params, except that serverCode is sent as
        // gameServerId. The newest enter_server call is checked, because the dataType 8 report
        // made the first one.
        RiverSDKApi.getInstance("gm99").sqSDKReportServerCode(driver.game(), role);
        driver.idle(500);
        List<StandInServer.Call> calls = driver.server.callsTo("login.example/enter_server");
        call = calls.get(calls.size() - 1);
        assertEquals(Arrays.asList("5", "r1", "Ann", "30", "4", "99"), Arrays.asList(call.param("gameServerId"), call.param("roleId"),
                call.param("roleName"), call.param("roleLevel"), call.param("vipLevel"), call.param("diamonds")));
        assertEquals("30", LoginDao.getInstance().getRoleLevel(driver.game()));

        driver.run("js", "submitExtraData", extraData(9), "idle", "200");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(log -> log.msg.equals("logEvent lvlup {k=v}")));
    }
}
