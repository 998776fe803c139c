/*
 * Drives the public RiverSDKApi account calls directly rather than through the game's js bridge.
 * It checks the maps they hand to an SDKCallback against the accounts kept by AccountRoutes and
 * the requests recorded by driver.server. Every callback answer is copied into results in order of
 * arrival, so results.get(0) is the first answer and results.get(1) the second. The first test
 * needs guest login to run before Facebook login. The second opens the login page through
 * paoyou37SDK and then changes the app language.
 */
package com.lanrato.riversdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gm99.dzg.paoyou37SDK;
import com.gm99.dzg.server.AccountRoutes;
import com.gm99.dzg.server.StandInServer;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;

public class AccountApiTest extends GameTestBase {

    private final List<Map<String, String>> results = new ArrayList<>();
    /**
     * The callback copies the SDK's map before adding the int code as the string "code", so every
     * entry in results has one type and the SDK's own map is left unchanged.
     */
    private final SDKCallback callback = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> map) {
            Map<String, String> result = new HashMap<>(map);
            result.put("code", String.valueOf(code));
            results.add(result);
        }
    };

    @Test
    public void guestAndFacebookLoginAnswerWithTheUserData() throws Exception {
        // The account store is static and shared by all tests, so it is cleared here; the guest
        // route then creates exactly one account, which values().iterator().next() picks out.
        AccountRoutes.accounts.clear();
        RiverSDKApi api = RiverSDKApi.getInstance("gm99");
        assertFalse(api.sqSDKhasLogin());
        api.sqSDKGuestLogin(driver.game(), callback);
        driver.idle(300);
        StandInServer.Call call = driver.server.callsTo("account-service.example/guest").get(0);
        AccountRoutes.Account guest = AccountRoutes.accounts.values().iterator().next();
        Map<String, String> result = results.get(0);
        assertEquals("1", result.get("code"));
        assertEquals("ANYNOMOUS_TYPE", result.get("userType"));
        assertEquals(guest.id, result.get("userId"));
        assertEquals(call.param("timeStamp"), result.get("timeStamp"));
        // The sign is rebuilt as the hex form of String.hashCode() over the user id followed by
        // the timeStamp that the request sent, so it only matches if the SDK used that same stamp.
        assertEquals(Integer.toHexString((guest.id + call.param("timeStamp")).hashCode()), result.get("sign"));
        assertEquals("dzg", result.get("gameCode"));
        assertEquals("googlePlay", result.get("channelId"));
        assertFalse(result.get("device").isEmpty());
        assertTrue(api.sqSDKhasLogin());
        assertSeen("[toast] tvAccount=欢迎回来，" + guest.name);

        api.sqSDKFacebookLogin(driver.game(), callback);
        driver.idle(300);
        assertEquals("FACEBOOK_TYPE", results.get(1).get("userType"));
        assertEquals("fb", UserInformation.getInstance().getThirdPlatform());
    }

    @Test
    public void loginViewFromThePluginAndLocalLanguage() throws Exception {
        AccountRoutes.accounts.clear();
        AccountRoutes.add("amy", "pw");
        paoyou37SDK.getInstance().startSDKLoginView();
        // driver.run takes a command followed by its arguments, repeatedly: wait 200 ms, type into
        // the account and password fields, click login, then wait 300 ms for the server's answer.
        driver.run("idle", "200", "type", "et_account", "amy", "type", "et_password", "pw", "click", "btn_login", "idle", "300");
        assertSeen(AutoLoginTest.PAGE);
        assertSeen(AutoLoginTest.loginReturn(driver.server, "amy", "login"));

        // Language code 3 is expected to switch three things together: the JVM default Locale, the
        // app language "tw" and the stored app locale 3.
        RiverSDKApi.getInstance("gm99").sqSDKSetLocalLanguage(driver.game(), 3);
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
        assertEquals("tw", UserInformation.getInstance().getAppLanguage());
        assertEquals(3, UserInformation.getInstance().getAppLocale());
    }
}
