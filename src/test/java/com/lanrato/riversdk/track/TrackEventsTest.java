/*
 * Checks the tracking monitor under an application class that configures Adjust. A guest login
 * reaches AppsFlyer, Firebase and Adjust with the shared public parameters such as account, game
 * id and platform. Register events, active-day milestones and the first purchase go to Firebase
 * only and are recorded as reported. Failure messages are cleaned and cut to 500 characters before
 * sending.
 */
package com.lanrato.riversdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;

/** The login test runs first: the monitor follows the Activities of the first Application only. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(application = AdjustConfiguredApp.class)
public class TrackEventsTest extends TrackTestBase {

    @Test
    public void loginIsTrackedByEachTrackerWithThePublicParameters() throws Exception {
        driver.run("js", "login", "idle", "300", "click", "btn_guest", "idle", "1500");
        // The login account as the JSON fragment each tracker's payload must contain.
        String account = "\"loginAccount\":\"" + UserInformation.getInstance().getLoginAccount() + "\"";
        String appsFlyer = logs("AppsFlyer", "logEvent custom_sdk_func {login_callback={").get(0);
        assertTrue(appsFlyer, appsFlyer.contains(account) && appsFlyer.contains("\"gameId\":\"52\"")
                && appsFlyer.contains("\"publishPlatForm\":\"googlePlay\"") && appsFlyer.contains("\"type\":"));
        assertFalse(logs("FirebaseAnalytics", "logEvent custom_sdk_func ").isEmpty());
        String apps = "apps=" + AppsFlyerLib.getInstance().getAppsFlyerUID(driver.game());
        // Adjust logs under the configured token, with the AppsFlyer uid leading its parameters
        // and the login event split into eventType, eventName and eventValue.
        assertTrue(logs("Adjust", "trackEvent YOUR_ADJUST_SDK_EVENT_TOKEN {" + apps).stream().anyMatch(event -> event.contains("eventType=custom_sdk_func")
                && event.contains("eventName=login_callback") && event.contains("eventValue={") && event.contains(account)));

        // Firebase alone gets the register event; the SDK's progress dialog is no UI show of its own.
        assertEquals(1, logs("FirebaseAnalytics", "logEvent sdk_register ").size());
        assertTrue(logs("AppsFlyer", "logEvent sdk_register").isEmpty() && logs("Adjust", "trackEvent").stream().noneMatch(e -> e.contains("sdk_register")));
        assertFalse(logs("AppsFlyer", "logEvent custom_sdk_ui {SDKLoginActivity=").isEmpty());
        assertTrue(logs("AppsFlyer", "logEvent custom_sdk_ui {SDKProgressDialog").isEmpty());
        // The register event is also stored as reported in the event table.
        assertTrue(EventDao.getInstance().hasReportedEvent(driver.game(), "sdk_register"));
    }

    @Test
    public void rulesOfTheMonitor() throws Exception {
        RiverDataMonitor monitor = RiverDataMonitor.getInstance();
        // Quotes and the newline each become a space and the text is cut to 500 chars: 11 + 600 =
        // 611 becomes 500, starting "bad  pass  xx".
        monitor.trackLoginFailed(UserType.ANYNOMOUS_TYPE, 7, "bad \"pass\"\n" + "x".repeat(600));
        String event = logs("AppsFlyer", "logEvent custom_sdk_failed {").get(0);
        // Pulls the msg value out of the payload; the pattern stops at the first quote, so it only
        // works because quotes were replaced.
        String msg = event.replaceAll(".*\"msg\":\"([^\"]*)\".*", "$1");
        assertTrue(msg, msg.startsWith("bad  pass  xx") && msg.length() == 500 && event.contains("\"errorCode\":\"7\""));

        // Active days 1 to 7 and the first purchase go to Firebase alone.
        for (int days : new int[]{0, 1, 7, 8}) {
            // 0 and 8 log nothing; 1 and 7 each log one activeDays event.
            monitor.trackUserActiveDays(days);
        }
        assertEquals(Arrays.asList("logEvent activeDays_1 Bundle[{}]", "logEvent activeDays_7 Bundle[{}]"),
                logs("FirebaseAnalytics", "logEvent activeDays_"));
        assertFalse(monitor.hasReportedEvent("first_purchase"));
        monitor.trackFirstPurchase(new PurchaseInfo("r1", "Ann", "3", "7", "gem_60", "o1", "", "", 1));
        assertEquals(1, logs("FirebaseAnalytics", "logEvent first_purchase ").size());
        assertTrue(monitor.hasReportedEvent("first_purchase") && logs("AppsFlyer", "logEvent first_purchase").isEmpty()
                && logs("AppsFlyer", "logEvent activeDays").isEmpty());
    }
}
