package com.lanrato.riversdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gm99.dzg.server.AccountRoutes;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;

public class ServerAnswersTest extends GameTestBase {

    @Test
    public void bannedAccountGetsTheWarningInsteadOfTheGame() throws Exception {
        AccountRoutes.accounts.clear();
        // Whatever AccountRoutes.add returns carries a ban start; while it is set, the server is
        // expected to answer the login with the warning dialog instead of loginReturn.
        AccountRoutes.add("cat", "pw").banStartDate = "2024-05-01";
        driver.run("js", "login", "idle", "200", "type", "et_account", "cat", "type", "et_password", "pw", "click", "btn_login", "idle", "300");
        String warning = "[dialog] AccountWarnDialog [tv_content=您的账号自 2024-05-01 起已被封禁, tv_confirm=确定]";
        assertSeen(warning);

        // Clearing the ban lets the confirmed login succeed and save the account for auto-login.
        // Setting a new ban then makes the silent login fail, fall back to PAGE and show the new
        // start in the dialog.
        AccountRoutes.accounts.get("cat").banStartDate = null;
        driver.run("click", "tv_confirm", "click", "btn_login", "idle", "300");
        AccountRoutes.accounts.get("cat").banStartDate = "2024-05-02";
        driver.lines.clear();
        driver.run("js", "login", "idle", "300");
        assertSeen(AutoLoginTest.PAGE);
        assertSeen(warning.replace("05-01", "05-02"));
        assertFalse(seen("[js] cc.loginReturn"));
    }

    @Test
    public void expiredFacebookTokenLogsOutAndInAgain() throws Exception {
        AccountRoutes.accounts.clear();
        // The static flag is expected to make the server refuse the first Facebook token. The SDK
        // must then call the route a second time, and the account comes from that second call's
        // businessToken at index 1.
        AccountRoutes.expireFacebookToken = true;
        driver.run("js", "login", "idle", "200", "click", "btn_facebook", "idle", "500");
        assertEquals(2, driver.server.callsTo("account-service.example/facebook").size());
        String fb = "fb" + driver.server.callsTo("account-service.example/facebook").get(1).param("businessToken");
        assertSeen(AutoLoginTest.loginReturn(driver.server, fb, "facebook"));
    }
}
