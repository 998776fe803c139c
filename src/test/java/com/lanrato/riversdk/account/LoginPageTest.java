/*
 * Exercises the buttons of SDKLoginActivity and its list of saved accounts. page() first logs out
 * and then calls js login, so every step starts on a freshly opened page, because a logged-out
 * game cannot log in silently. Accounts are created either on the server through AccountRoutes.add
 * or by the page's register button, and they are checked through both the server's store and
 * LoginDao.
 */
package com.lanrato.riversdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gm99.dzg.server.AccountRoutes;
import com.lanrato.riversdk.gm99.login.dao.LoginDao;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;

public class LoginPageTest extends GameTestBase {

    private void page(String... steps) throws Exception {
        // Logging out clears the saved game token and turns off auto-login, as LogoutTest checks,
        // so the following js login is sure to open the page.
        driver.run("js", "logout", "idle", "200", "js", "login", "idle", "200");
        driver.run(steps);
    }

    @Test
    public void pageLogsInByAccountGuestAndFacebook() throws Exception {
        AccountRoutes.accounts.clear();
        page("click", "btn_guest", "idle", "300");
        // The server names a guest account "g" plus the hex hashCode of the gpid the SDK sent;
        // Facebook accounts are named "fb" plus the businessToken, as on the next route.
        String guest = "g" + Integer.toHexString(driver.server.callsTo("account-service.example/guest").get(0).param("gpid").hashCode());
        assertSeen(AutoLoginTest.loginReturn(driver.server, guest, "guest"));
        assertEquals(1, AccountRoutes.accounts.get(guest).userType);

        page("click", "btn_facebook", "idle", "300");
        String fb = "fb" + driver.server.callsTo("account-service.example/facebook").get(0).param("businessToken");
        assertSeen(AutoLoginTest.loginReturn(driver.server, fb, "facebook"));

        AccountRoutes.add("amy", "pw2");
        page("type", "et_account", "amy", "type", "et_password", "pw2", "click", "btn_login", "idle", "300");
        assertSeen(AutoLoginTest.loginReturn(driver.server, "amy", "login"));
        assertSeen("[toast] tvAccount=欢迎回来，amy");
    }

    @Test
    public void badInputIsRefusedAndSavedAccountsCanBeChosenOrDeleted() throws Exception {
        AccountRoutes.accounts.clear();
        // The empty fields are refused on the device, with no request sent to the account host at
        // all.
        page("click", "btn_login", "idle", "200");
        assertSeen("[toast] 请输入账号和密码");
        assertTrue(driver.server.calls.stream().noneMatch(call -> call.host.equals("account-service.example")));

        // This uses driver.run rather than page() because the refused login left the page open.
        // bob and then amy register, a second registration of bob is refused, and logging in with
        // bob's wrong password "x" fails.
        driver.run("type", "et_account", "bob", "type", "et_password", "pw1", "click", "btn_register", "idle", "300");
        page("type", "et_account", "amy", "type", "et_password", "pw2", "click", "btn_register", "idle", "300");
        page("type", "et_account", "bob", "type", "et_password", "x", "click", "btn_register", "idle", "300");
        assertSeen("[toast] 账号已存在");
        driver.run("click", "btn_login", "idle", "300");
        assertSeen("[toast] 账号或密码错误");

        ListView list = (ListView) driver.view("lv_accounts");
        assertEquals(2, list.getCount());
        // Picking item 1 fills in bob and pw1. After the delete click only bob is left in both the
        // list and LoginDao, so the entry removed was amy's.
        list.performItemClick(list.getChildAt(1), 1, 1);
        driver.run("show", "click", "ivDelete", "show");
        assertSeen("[screen] SDKLoginActivity [et_account=bob, et_password=pw1, btn_login=登录, btn_register=注册, btn_guest=游客登录, "
                + "btn_facebook=Facebook登录, tv_forgot_pwd=忘记密码, tvAccount=amy, tvAccount=bob]");
        assertEquals(1, list.getCount());
        assertEquals("bob", LoginDao.getInstance().getAccounts(driver.top()).get(0).getAccountName());
        assertEquals(1, LoginDao.getInstance().getAccounts(driver.top()).size());

        // The forgot-password link opens WebViewActivity, and the URL it passes in the "URL" extra
        // must contain m_forgot_pwd.
        driver.run("click", "tv_forgot_pwd", "idle", "200");
        assertSeen("[activity] com.lanrato.riversdk.core.webveiew.WebViewActivity");
        assertTrue(driver.top().getIntent().getStringExtra("URL").contains("m_forgot_pwd"));
    }

    @Test
    public void savedAccountKeepsAHyphenInItsPassword() throws Exception {
        AccountRoutes.accounts.clear();
        // The password is stored as the saved account's token, and the hyphen must survive the
        // save and load unchanged.
        page("type", "et_account", "cy", "type", "et_password", "p-w", "click", "btn_register", "idle", "300");
        assertEquals("p-w", LoginDao.getInstance().getAccounts(driver.top()).get(0).getAccountToken());
    }
}
