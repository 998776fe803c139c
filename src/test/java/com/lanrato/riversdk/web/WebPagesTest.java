/*
 * Checks the SDK's account, help, chat, bind and notice pages. Before login, both the account
 * center and help give a login toast and open no web activity, while the forgot-password link
 * opens its page directly. After a guest login, each call opens the passport login page forwarding
 * to its target. The view callbacks record show and dismiss in the order the SDK called them.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.RiverSDKApi;

import java.util.Arrays;

import org.junit.Test;

public class WebPagesTest extends WebTestBase {

    @Test
    public void pagesNeedLoginAndOpenTheUrlsTheBuilderMakes() throws Exception {
        driver.idle(300);
        // Both calls run before any login; the single toast check plus the absence of any SDK web
        // activity shows that neither opened a page.
        driver.run("js", "showAccountCenter", "js", "faq");
        assertSeen("[toast] 请先登录");
        assertFalse(seen("[activity] com.lanrato.riversdk.core.webveiew"));
        driver.run("js", "login", "idle", "300", "click", "tv_forgot_pwd", "idle", "300");
        assertEquals("https://passport.platform.example/center/m_forgot_pwd?origin=sdk", pageUrl().toString());
        // Back returns from the forgot-password page to the login screen, where the guest button
        // logs in. The 1500 ms idle gives the login answer time to arrive.
        driver.run("back", "click", "btn_guest", "idle", "1500");

        driver.run("js", "showAccountCenter", "idle", "300");
        assertPassportForward("https://passport.platform.example/center/mobile");
        driver.run("back", "js", "faq", "idle", "300");
        assertTrue(logged("paoyou37SDK", "UserCenter onViewDismiss"));
        assertPassportForward("https://msupport.platform.example/SupportOrder/create");
        assertTrue(logged("paoyou37SDK", "faq: onViewShow"));
        driver.run("back");
        RiverSDKApi sdk = RiverSDKApi.getInstance("gm99");
        sdk.sqSDKPresentOnlineChatView(driver.game());
        driver.run("idle", "300");
        assertPassportForward("http://mchatkf.platform.example/v2/");
        driver.run("back");
        sdk.sqSDKPresentUserBindCenter(driver.game(), viewCallback("bind"));
        driver.run("idle", "300");
        assertPassportForward("https://passport.platform.example/bind/view");
        driver.run("back");
        sdk.sqSDKPresentNoticeView(driver.game(), viewCallback("notice"));
        driver.run("idle", "300");
        assertTrue(pageUrl().toString().startsWith("https://events.platform.example/sdk?"));
        assertEquals("52", pageUrl().getQueryParameter("game_id"));
        // Back has dismissed only the bind page so far. The notice page is still on top, so no
        // notice dismiss is recorded yet.
        assertEquals(Arrays.asList("bind show", "bind dismiss", "notice show"), views);
    }
}
