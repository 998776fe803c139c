/*
 * Tests the game's js "login" entry. The first call opens SDKLoginActivity, and later calls log in
 * silently with the saved account. A failed silent login shows the page again or reports the
 * failure to the game. loginReturn rebuilds the exact js line the game should receive for an
 * account, and other account tests reuse it together with PAGE. Each test clears the static
 * AccountRoutes.accounts first, because accounts would otherwise carry over between tests.
 */
package com.lanrato.riversdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gm99.dzg.server.AccountRoutes;
import com.gm99.dzg.server.StandInServer;
import com.u8.sdk.U8SDK;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AutoLoginTest extends GameTestBase {

    /**
     * This is the line the driver logs when the login activity starts; a silent login is
     * recognised by no "[activity]" line at all.
     */
    static final String PAGE = "[activity] com.lanrato.riversdk.core.login.activity.SDKLoginActivity";

    /** The game's login line for the account's last login answered by the server. */
    static String loginReturn(StandInServer server, String name, String path) {
        // The name must be in the account store; an unknown name gives null here, and the
        // account.id reads below then fail.
        AccountRoutes.Account account = AccountRoutes.accounts.get(name);
        List<StandInServer.Call> calls = server.callsTo("account-service.example/" + path);
        // The last call to the route is used, so after several logins the expected sign matches
        // the newest timeStamp; with no call to the route, calls.get(-1) throws.
        String stamp = calls.get(calls.size() - 1).param("timeStamp");
        return "[js] cc.loginReturn(\"" + account.id + "\",\"" + Integer.toHexString((account.id + stamp).hashCode())
                + "\",\"" + account.id + "\",\"" + account.id + "\")";
    }

    @Test
    public void firstLoginOpensThePageLaterOnesAreSilent() throws Exception {
        AccountRoutes.accounts.clear();
        driver.run("js", "login", "idle", "300");
        assertSeen(PAGE);
        driver.run("type", "et_account", "bob", "type", "et_password", "pw1", "click", "btn_register", "idle", "300");
        assertEquals("pw1", AccountRoutes.accounts.get("bob").password);
        assertSeen(loginReturn(driver.server, "bob", "register"));
        assertSeen("[js] cc.eventUploadReturn(\"sdk_login_succeed\",\"601\")");
        assertSeen("[toast] tvAccount=欢迎回来，bob");
        assertTrue(driver.top() instanceof AppActivity);

        // Lines are cleared so that the checks below see only what the second login produced, not
        // the page opened by the first.
        driver.lines.clear();
        driver.run("js", "login", "idle", "300");
        assertFalse(seen("[activity]"));
        assertSeen(loginReturn(driver.server, "bob", "login"));
        // get(0) is the first call to the login route, because the first session went through
        // register; the silent login sends the password saved at registration.
        assertEquals("pw1", driver.server.callsTo("account-service.example/login").get(0).param("loginPwd"));

        driver.lines.clear();
        // The U8 user plugin's loginCustom with an empty argument is expected to take the same
        // silent path and answer with the same kind of login line.
        U8SDK.getInstance().getUserPlugin().loginCustom("");
        driver.idle(300);
        assertSeen(loginReturn(driver.server, "bob", "login"));
    }

    @Test
    public void failedAutoLoginShowsThePageOrTellsTheGame() throws Exception {
        AccountRoutes.accounts.clear();
        AccountRoutes.add("amy", "old");
        driver.run("js", "login", "idle", "300", "type", "et_account", "amy", "type", "et_password", "old",
                "click", "btn_login", "idle", "300");
        // Adding amy again with "new" is expected to make the saved "old" password fail on the
        // next silent login, which shows the error toast and falls back to the page.
        AccountRoutes.add("amy", "new");
        driver.lines.clear();
        driver.run("js", "login", "idle", "300");
        assertSeen("[toast] 账号或密码错误");
        assertSeen(PAGE);
        driver.run("click", "btn_facebook", "idle", "300");
        assertTrue(seen("[js] cc.loginReturn"));

        driver.lines.clear();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the login is expected to fail with result code 10001, logged
        // under tag U8SDK, and never reach loginReturn; the old NetworkInfo is put back afterwards
        // so later steps are online.
        shadowOf(manager).setActiveNetworkInfo(null);
        driver.run("js", "login", "idle", "300");
        assertTrue(ShadowLog.getLogsForTag("U8SDK").stream().anyMatch(log -> log.msg.equals("onResult 0 login failed.resultCode:10001")));
        assertFalse(seen("[js] cc.loginReturn"));
        shadowOf(manager).setActiveNetworkInfo(online);

        // Finishing the game activity before login makes the flow end as a cancel: a toast, event
        // code 602 instead of the 601 sent on success, and logoutReturn.
        driver.game().finish();
        driver.run("js", "login", "idle", "300");
        assertSeen("[toast] 用户取消");
        assertSeen("[js] cc.eventUploadReturn(\"sdk_login_succeed\",\"602\")");
        assertSeen("[js] cc.logoutReturn()");
    }
}
