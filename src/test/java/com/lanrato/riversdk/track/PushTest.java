/*
 * Checks the push flow end to end through the test driver. A registration token given before login
 * reaches the server with the user id once a role is reported. A notification carrying a send id
 * and gift extras reports its open and then shows its web page. The second test hands the click
 * Intent straight to the event manager and checks three things: the page opens once, at the role
 * report; a launcher Intent with the same extras is not counted as a click; and topic subscription
 * answers through the callback.
 */
package com.lanrato.riversdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanrato.riversdk.core.firebase.helper.FirebaseHelper;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.event.GameEventManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PushTest extends TrackTestBase {

    /**
     * Role data submitted through the js bridge after login; a notification page waiting to open
     * appears only once this report arrives, as the second test checks.
     */
    static final String ROLE = "{\"dataType\":8,\"serverId\":\"3\",\"roleId\":\"r9\",\"roleName\":\"SGVybw==\",\"moneyNum\":\"0\","
            + "\"roleCreateTime\":\"0\",\"roleLevelUpTime\":\"0\",\"totalCoin\":\"0\",\"consumeCoin\":\"0\",\"itemConsumeTime\":\"0\",\"powerChangeTime\":\"0\"}";
    /**
     * Gift extras as comma-separated key=value pairs; the loop below splits each pair at its first
     * '=' only, so everything after it, the whole link, stays the value.
     */
    static final String GIFT = "FUNCTION_TYPE=gift,FUNCTION_OPEN=webview,FORWARD_LINK=https://events.platform.example/gift";

    private void loginWithRole() throws Exception {
        // Login, guest button, then role report; each idle step gives the asynchronous work time
        // to reach the server before the next step.
        driver.run("js", "login", "idle", "300", "click", "btn_guest", "idle", "1500", "js", "submitExtraData", ROLE, "idle", "500");
    }

    @Test
    public void tokenGoesToTheServerAndTheNotificationOpensItsPage() throws Exception {
        driver.run("push", "token", "fcm-2");
        loginWithRole();
        // The token was given before any login, yet the first recorded call carries the id of the
        // user who logged in afterwards.
        List<com.gm99.dzg.server.StandInServer.Call> tokens = driver.server.callsTo("stats.example/game_message/collect_token");
        assertEquals("fcm-2", tokens.get(0).param("firebaseToken"));
        assertEquals(UserInformation.getInstance().getUserId(), tokens.get(0).param("userId"));

        driver.run("push", "message", "gcm.notification.title=新活动,gcm.notification.body=快来领礼包,"
                + "gcm.notification.click_action=ACTION_OPEN_GAME_ACTIVITY,SEND_ID=77," + GIFT, "tap", "idle", "500");
        assertSeen("[notification] 新活动 / 快来领礼包");
        // The tap reports the message's send id, 77 here, to the server.
        assertEquals("77", driver.server.callsTo("stats.example/game_message/open_times").get(0).param("SEND_ID"));
        assertSeen("[activity] com.lanrato.riversdk.core.webveiew.WebViewActivity");
    }

    @Test
    public void aClickThatStartsTheGameIsOpenedAtTheRoleReportOnce() throws Exception {
        Intent click = new Intent("ACTION_OPEN_GAME_ACTIVITY").putExtra("SEND_ID", "5");
        for (String pair : GIFT.split(",")) {
            click.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // A copy of the click with ACTION_MAIN goes in first; with both handled, only one open is
        // reported, so the launcher copy does not count as a notification click.
        GameEventManager.getInstance().handleIntent(driver.game(), new Intent(click).setAction(Intent.ACTION_MAIN));
        GameEventManager.getInstance().handleIntent(driver.game(), click);
        driver.idle(300);
        assertEquals(1, driver.server.callsTo("stats.example/game_message/open_times").size());
        loginWithRole();
        // Reporting the same role a second time must not open the waiting page again: the count
        // stays at one.
        driver.run("js", "submitExtraData", ROLE, "idle", "500");
        assertEquals(1, driver.lines.stream().filter(line -> line.equals("[activity] com.lanrato.riversdk.core.webveiew.WebViewActivity")).count());

        List<String> topics = new ArrayList<>();
        FirebaseHelper.ResultCallback<String> result = new FirebaseHelper.ResultCallback<String>() {
            @Override
            public void onSuccess(String message) {
                topics.add(message);
            }

            @Override
            public void onFailed(int code, String message) {
                topics.add(code + message);
            }
        };
        // Subscribe then unsubscribe on the same callback; each success adds its message, while a
        // failure would add code and message joined, which breaks the list equality.
        FirebaseHelper.getInstance().subscribeTopic(driver.game(), "news", result);
        FirebaseHelper.getInstance().unsubscribeTopic(driver.game(), "news", result);
        assertEquals(List.of("订阅主题成功", "取消订阅主题成功"), topics);
    }
}
