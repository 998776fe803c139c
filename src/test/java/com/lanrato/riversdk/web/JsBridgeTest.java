/*
 * Exercises the sdkCtrl JavaScript interface of the SDK's web page by calling the GM99JSMethod
 * object directly, as page script would. It first logs in as a guest and opens a page. Results are
 * checked through the started activities the driver printed, the AppsFlyer log lines that tracked
 * searches, the last script evaluated in the web view, and the URL of each newly opened page.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanrato.riversdk.gm99.webview.GM99JSMethod;

import org.junit.Test;

public class JsBridgeTest extends WebTestBase {

    @Test
    public void pageCallsIntoSdkCtrlReachTheSdk() throws Exception {
        driver.idle(300);
        loginAsGuest();
        driver.run("js", "openLink", "https://x.example/a", "idle", "300");
        Activity page = driver.top();
        // The interface object belongs to the page opened first. It is kept here and used even
        // after later pages open above that page.
        GM99JSMethod sdkCtrl = (GM99JSMethod) shadowOf(webView()).getJavascriptInterface("sdkCtrl");
        sdkCtrl.openFaqInBrowser();
        sdkCtrl.openChatInBrowser("", "");
        sdkCtrl.openVIPChatInBrowser("", "");
        sdkCtrl.openBrowserWithURL("https://b.example/x");
        driver.run("idle", "300");
        assertTrue(seen("[activity] https://passport.platform.example/login?timeStamp=") && seen("[activity] https://b.example/x"));
        // Help and both chat links open the passport login page with the target URL-encoded in
        // forward. Both chat forwards count toward 2, and only one of them carries the encoded
        // domain parameter, so that fragment counts 1.
        assertEquals(1, count("forward=https%3A%2F%2Fmsupport.platform.example%2FSupportOrder%2Fcreate"));
        assertEquals(2, count("forward=http%3A%2F%2Fmchatkf.platform.example%2Fv2%2F"));
        assertEquals(1, count("domain%3D4"));

        sdkCtrl.callSDKMethodWithParameters("trackLoadTime", "{\"time\":\"120\"}");
        sdkCtrl.callSDKMethodWithParameters("trackEvent", "{\"eventName\":\"custom_web\",\"eventKey\":\"tap\",\"eventValue\":{\"id\":\"7\"}}");
        sdkCtrl.callSDKMethodWithParameters("pushOpStack", "{\"type\":\"store\",\"event\":\"click\",\"extentParam\":\"pay\"}");
        sdkCtrl.callSDKMethodWithParameters("changeStoreStatus", "{\"type\":\"store\",\"result\":\"1\"}");
        // A name with no handler and a non-JSON argument is sent between valid calls. The calls
        // after it still take effect, as the tracked, evaluated-script and toast checks show.
        sdkCtrl.callSDKMethodWithParameters("noSuchMethod", "x");
        sdkCtrl.callSDKMethodWithParameters("fbShare", "{\"link\":\"https://l.example/s\",\"callback\":\"onShared\"}");
        driver.run("idle", "500");
        assertTrue(tracked("web_load_time={", "\"time\":\"120\"", "\"url\":\"https://x.example/a\""));
        assertTrue(tracked("logEvent custom_web {tap={", "\"id\":\"7\""));
        assertTrue(tracked("{store={", "\"operations\":[\"click|pay\"]"));
        // fbShare answers by evaluating the page's named callback with result 1 and a postId.
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().startsWith("javascript:onShared({\"result\":\"1\",\"postId\":"));
        assertTrue(seen("[toast] "));

        // appendParams 1 adds the game's parameters, such as gameId, to the URL itself. loginDir 1
        // instead wraps the URL into the forward parameter of a login page.
        sdkCtrl.callSDKMethodWithParameters("openWebView", "{\"url\":\"https://p.example/p\",\"appendParams\":1}");
        driver.run("idle", "300");
        assertEquals("52", pageUrl().getQueryParameter("gameId"));
        assertTrue(pageUrl().toString().startsWith("https://p.example/p?"));
        sdkCtrl.callSDKMethodWithParameters("openWebView", "{\"url\":\"https://p.example/q\",\"loginDir\":1}");
        driver.run("idle", "300");
        assertTrue(pageUrl().getQueryParameter("forward").startsWith("https://p.example/q?"));
        sdkCtrl.closeWebview();
        driver.run("idle", "300");
        // closeWebview, on the interface taken from the first page, finishes that page even though
        // the two openWebView pages were opened above it.
        assertTrue(page.isFinishing());
    }

    /**
     * Only started-activity lines count, so a fragment that also appears in a [page] or [log] line
     * is not counted twice.
     */
    private int count(String part) {
        return (int) driver.lines.stream().filter(line -> line.startsWith("[activity] ") && line.contains(part)).count();
    }
}
