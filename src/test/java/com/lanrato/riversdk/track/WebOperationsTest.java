/*
 * Checks that operations a web page pushes through the sdkCtrl JavaScript interface are stored in
 * the database. They are sent to AppsFlyer as a custom_sdk_ui event when the page closes, or at
 * the next init for a page left open. Finished page loads can add their host to the list.
 */
package com.lanrato.riversdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.gm99.webview.GM99JSMethod;

import org.junit.Test;

public class WebOperationsTest extends TrackTestBase {

    /** Opens a page whose script records the operation; true if it also finishes loading two URLs. */
    private GM99JSMethod openPageWith(String operation, boolean load) throws Exception {
        driver.run("js", "openLink", "https://x.example/shop", "idle", "300");
        WebView web = find(SDKWebView.class);
        // The object the page's script calls; calling it directly plays the script's part.
        GM99JSMethod sdkCtrl = (GM99JSMethod) shadowOf(web).getJavascriptInterface("sdkCtrl");
        sdkCtrl.callSDKMethodWithParameters("pushOpStack", operation);
        if (load) {
            shadowOf(web).getWebViewClient().onPageFinished(web, "https://pay.example/checkout?id=1");
            // Of the two finished loads, only the checkout host shows up in the report's operation
            // list.
            shadowOf(web).getWebViewClient().onPageFinished(web, "https://passport.platform.example/login");
        }
        driver.run("idle", "1100"); // stored times are whole seconds: the report comes a second later
        return sdkCtrl;
    }

    private static int stored() {
        // Counts rows stored up to one second ahead, so rows written in the current second are
        // included.
        return WebOperationsDao.getInstance().queryListBefore(System.currentTimeMillis() + 1000).size();
    }

    @Test
    public void operationsAreKeptAndReportedWhenThePageCloses() throws Exception {
        // The click event with extentParam pay is reported as "click|pay".
        openPageWith("{\"type\":\"store\",\"event\":\"click\",\"extentParam\":\"pay\"}", true).closeWebview();
        // Closing keeps the row until the report goes out 500 ms later; after that it is deleted.
        assertEquals(1, stored());
        driver.run("idle", "500");
        String event = logs("AppsFlyer", "logEvent custom_sdk_ui {store={").get(0);
        assertTrue(event, event.contains("\"operations\":[\"click|pay\",\"pay.example\"]"));
        assertEquals(0, stored());

        // Operations of a page that never closed are reported from the database at the next init.
        openPageWith("{\"type\":\"gift\",\"event\":\"open\"}", false);
        RiverSDKApi.getInstance("gm99").sqSDKInit(driver.game(), null);
        driver.idle(500);
        assertTrue(logs("AppsFlyer", "logEvent custom_sdk_ui {gift={").get(0).contains("\"operations\":[\"open\"]"));
        assertEquals(0, stored());
    }
}
