/*
 * Checks the in-game review prompt end to end. Each test logs in as a guest, has the game report
 * entering a server and then an event through submitExtraData, and asserts on what the driver
 * printed and on the calls the server recorded. The locally kept review setting is removed before
 * every test, so a prompt shown in one test cannot hide the prompt in the next. The second test
 * edits WebRoutes.review between its steps, so that later prompts follow the new eventName and
 * badType.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.gm99.dzg.server.StandInServer;
import com.gm99.dzg.server.WebRoutes;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.review.view.TagView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GameReviewTest extends WebTestBase {

    @Before
    public void forgetReviewOfEarlierTests() {
        GameReviewManager.getInstance().removeLocalConfig(driver.game());
    }

    /**
     * Sends dataType 8 (enter server 7) and then dataType 9 carrying the event. The idle pauses
     * let the server's answers arrive between the two reports and after the second.
     */
    private void enterServerThenEvent(String event, String value) throws Exception {
        driver.run("js", "submitExtraData", extraData(8, "", ""), "idle", "500",
                "js", "submitExtraData", extraData(9, event, value), "idle", "300");
    }

    @Test
    public void reviewShowsOnceOnTheConfiguredEventAndRateOpensTheStore() throws Exception {
        driver.idle(300);
        loginAsGuest();
        // With level_up and value 9, the basic setting is fetched (devicePlate android) but no
        // dialog appears. The next report, LEVEL_UP with value 10, is the one that brings the
        // dialog up and sends collectData with that event name.
        enterServerThenEvent("level_up", "9");
        assertEquals("android", driver.server.callsTo("eventsapi.sdk.example/appScore/basic").get(0).param("devicePlate"));
        assertFalse(seen("[dialog] GameReviewDialog"));
        driver.run("js", "submitExtraData", extraData(9, "LEVEL_UP", "10"), "idle", "300", "show");
        assertSeen("[screen] GameReviewDialog [×, tv_review_text=喜欢这个游戏吗？, btn_app_review=去评分, btn_app_complain=去吐槽]");
        List<StandInServer.Call> shown = driver.server.callsTo("eventsapi.sdk.example/appScore/collectData");
        assertEquals("LEVEL_UP", shown.get(0).param("eventName"));
        // Rating does not open a screen of the app. It starts an outside activity for the store
        // page, which settle prints as an [activity] line.
        driver.run("click", "btn_app_review");
        assertSeen("[activity] https://play.google.com/store/apps/details?id=com.gm99.dzg");

        // The count stays at 1: after a rating, even a matching event with a higher value shows no
        // second prompt.
        enterServerThenEvent("LEVEL_UP", "11");
        assertEquals(1, driver.lines.stream().filter(line -> line.startsWith("[dialog] GameReviewDialog")).count());
    }

    @Test
    public void complainInTheSdkLaterDropsTheConfigOrComplainOnThePage() throws Exception {
        driver.idle(300);
        loginAsGuest();
        enterServerThenEvent("level_up", "10");
        // Submitting with nothing filled in first shows the empty-content dialog, which back then
        // closes.
        driver.run("click", "btn_app_complain", "click", "btn_submit_complain", "show");
        assertSeen("[screen] GameReviewEmptyDialog [tv_result_text=请先填写内容]");
        driver.run("back");
        // The complaint dialog is the last shown dialog that is still showing. Clicking its first
        // TagView picks a tag, and that tag's text is what the complain call sends as content.
        Dialog complain = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).reduce((a, b) -> b).get();
        find(complain.getWindow().getDecorView(), TagView.class).performClick();
        driver.run("click", "btn_submit_complain", "show");
        assertSeen("[screen] GameReviewResultDialog [×, tv_result_text=感谢反馈]");
        driver.idle(300);
        assertEquals("卡顿", driver.server.callsTo("eventsapi.sdk.example/appScore/complain").get(0).param("content"));

        // With the configured event switched to boss, closing that prompt through review_close
        // leaves the local config empty.
        WebRoutes.review.put("eventName", "boss");
        enterServerThenEvent("boss", "12");
        driver.run("click", "review_close");
        assertTrue(GameReviewManager.getInstance().getLocalConfig(driver.game()).isEmpty());

        // With badType 2, the complain button no longer opens the SDK's own form. It opens the
        // passport login page forwarding to the complaint page.
        WebRoutes.review.put("eventName", "vip_up");
        WebRoutes.review.put("badType", "2");
        enterServerThenEvent("vip_up", "10");
        driver.run("click", "btn_app_complain", "idle", "300");
        assertPassportForward("https://events.platform.example/complain");
    }
}
