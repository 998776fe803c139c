/*
 * Checks that js logout and switchAccount end the session. The local login() helper runs js login,
 * then the given page steps. It waits, asserts the session is open and clears the lines, so each
 * check sees only what follows.
 */
package com.lanrato.riversdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.gm99.dzg.server.AccountRoutes;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.gm99.login.dao.LoginDao;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;

public class LogoutTest extends GameTestBase {

    private void login(String... steps) throws Exception {
        driver.run("js", "login", "idle", "200");
        driver.run(steps);
        driver.idle(300);
        assertTrue(RiverSDKApi.getInstance("gm99").sqSDKhasLogin());
        driver.lines.clear();
    }

    @Test
    public void logoutAndSwitchAccountEndTheSession() throws Exception {
        AccountRoutes.accounts.clear();
        AccountRoutes.add("bob", "pw");
        login("type", "et_account", "bob", "type", "et_password", "pw", "click", "btn_login");
        driver.run("js", "logout", "idle", "200");
        assertSeen("[js] cc.logoutReturn()");
        assertFalse(RiverSDKApi.getInstance("gm99").sqSDKhasLogin());
        // An empty game token and no auto-login mean the next js login opens the page instead of
        // reusing this account.
        assertEquals("", LoginDao.getInstance().getGameToken(driver.game()));
        assertFalse(LoginDao.getInstance().canAutoLogin(driver.game()));

        login("click", "btn_facebook");
        assertNotNull(AccessToken.getCurrentAccessToken());
        // Both switchAccount calls must answer logoutReturn, so the count is 2. The Facebook
        // access token is dropped as well, and the next js login opens the page again.
        driver.run("js", "switchAccount", "idle", "200", "js", "switchAccount", "idle", "200");
        assertEquals(2, driver.lines.stream().filter("[js] cc.logoutReturn()"::equals).count());
        assertFalse(RiverSDKApi.getInstance("gm99").sqSDKhasLogin());
        assertNull(AccessToken.getCurrentAccessToken());
        driver.run("js", "login", "idle", "200");
        assertSeen(AutoLoginTest.PAGE);
    }
}
