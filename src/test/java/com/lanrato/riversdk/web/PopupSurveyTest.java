/*
 * Checks the survey popup driven by remote config. Before the game starts, the test publishes a
 * popup setting keyed to role_level 10, then reports entering server 7 with growing role levels
 * through sqSDKReportServerCode. The popup must open only at the configured level, without the web
 * toolbar, and with the setting's values in its URL. It closes itself showDuration after the page
 * has loaded, and stops appearing once the page asks to hide within days.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.webview.GM99JSMethod;
import com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar;

import org.junit.Test;

public class PopupSurveyTest extends WebTestBase {

    /**
     * Written with single quotes for readability; startGame turns them into JSON before
     * publishing. A showDuration of 3000 is the value that the 2900 and 200 ms waits straddle.
     */
    private static final String POPUP = "{'open':1,'config':{'eventName':'role_level','eventValue':'10',"
            + "'showUrl':'https://events.platform.example/survey','showDuration':3000,'hideWithinDays':2,'pageNum':'2'}}";

    /** The console published the popup setting before the game starts. */
    @Override
    public void startGame() throws Exception {
        // Published before super.startGame so the app's remote-config fetch at start already sees
        // the popup setting.
        FirebaseRemoteConfig.getInstance().publish("popup_config_1000", POPUP.replace('\'', '"'));
        super.startGame();
    }

    /**
     * Every report uses server 7 and role r1, and only the level changes. The final idle gives the
     * popup time to open.
     */
    private void enterServer(String roleLevel) throws Exception {
        Bundle role = new Bundle();
        role.putString("serverCode", "7");
        role.putString("roleId", "r1");
        role.putString("roleName", "role");
        role.putString("roleLevel", roleLevel);
        RiverSDKApi.getInstance("gm99").sqSDKReportServerCode(driver.game(), role);
        driver.idle(500);
    }

    @Test
    public void surveyByRoleLevelClosesItselfAndHidesWithinDays() throws Exception {
        driver.idle(300);
        loginAsGuest();
        enterServer("9");
        assertFalse(driver.top() instanceof WebViewActivity);
        enterServer("10");
        Activity survey = driver.top();
        assertTrue(survey instanceof WebViewActivity);
        assertNull(find(survey.getWindow().getDecorView(), GM99WebviewToolBar.class));
        assertTrue(pageUrl().toString().startsWith("https://events.platform.example/survey?"));
        assertEquals("2", pageUrl().getQueryParameter("pageNum"));
        assertEquals("2", pageUrl().getQueryParameter("hideWithinDays"));
        assertEquals("52", pageUrl().getQueryParameter("gameId"));
        // The shadow web view does not run the page, so the client's onPageFinished is called by
        // hand. The close countdown is measured from this call.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), pageUrl().toString()); // the page has loaded
        // At 2900 ms after load the popup is still open, and at 3100 ms it is finishing, which
        // brackets showDuration 3000.
        driver.run("wait", "2900");
        assertFalse(survey.isFinishing());
        driver.run("wait", "200");
        assertTrue(survey.isFinishing());

        // Level 11 opens the popup again. The survey is marked done and hide-within-days is
        // checked, then back closes it. The tracked event shows 3 shows that day and a 2-day hide,
        // and level 12 opens nothing afterwards.
        enterServer("11");
        GM99JSMethod sdkCtrl = (GM99JSMethod) shadowOf(webView()).getJavascriptInterface("sdkCtrl");
        sdkCtrl.notifyFinishSurvey("ok");
        sdkCtrl.callSDKMethodWithParameters("hideWindowWithinDays", "{\"checked\":1}");
        driver.run("idle", "100", "back");
        assertTrue(tracked("{within_days_hide={", "\"show_times_in_a_day\":3", "\"within_days_hide\":2"));
        enterServer("12");
        assertFalse(driver.top() instanceof WebViewActivity);
    }
}
