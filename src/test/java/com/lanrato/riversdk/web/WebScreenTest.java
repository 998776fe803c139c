/*
 * Follows one openLink page through its life. The web activity must use GM99SDKWebview with the
 * sdkCtrl interface and a toolbar. The loaded URL keeps the given path and query and gains gameId
 * plus an mtoken. The test then drives the toolbar buttons and back, counting calls on the shadow
 * web view, and checks the show and dismiss log lines and that iv_close returns to the game
 * activity.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.webview.GM99JSMethod;
import com.lanrato.riversdk.gm99.webview.GM99SDKWebview;
import com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebScreenTest extends WebTestBase {

    @Test
    public void openLinkShowsTheSignedPageWithToolbarAndTellsTheGame() throws Exception {
        driver.idle(300);
        driver.run("js", "openLink", "https://x.example/a?b=1", "idle", "300");
        assertTrue(driver.top() instanceof WebViewActivity);
        assertEquals(GM99SDKWebview.class, webView().getClass());
        ShadowWebView web = shadowOf(webView());
        assertTrue(web.getJavascriptInterface("sdkCtrl") instanceof GM99JSMethod);
        assertNotNull(find(driver.top().getWindow().getDecorView(), GM99WebviewToolBar.class));
        Uri url = pageUrl();
        assertEquals("/a", url.getPath());
        assertEquals("1", url.getQueryParameter("b"));
        assertEquals("52", url.getQueryParameter("gameId"));
        // mtoken must equal the digest of loginName followed by mtimestamp and the fixed key, all
        // read from the same URL. The check therefore holds whatever time the page was signed at.
        assertEquals(EncryptUtil.digest(url.getQueryParameter("loginName") + url.getQueryParameter("mtimestamp") + "YOUR_PASSPORT_KEY"),
                url.getQueryParameter("mtoken"));
        assertTrue(logged("paoyou37SDK", "webview：onViewShow"));

        // Two history entries give the shadow web view somewhere to go back and forward. Each
        // toolbar button is then counted exactly once.
        web.pushEntryToHistory(web.getLastLoadedUrl());
        web.pushEntryToHistory("https://x.example/next");
        driver.run("click", "iv_goback", "click", "iv_gofoward", "click", "iv_reload");
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        // The first back is spent on the page history (goBack count rises to 2) and keeps the
        // activity open. Only the second back closes it.
        driver.run("back");
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(driver.top().isFinishing());
        driver.run("back");
        assertTrue(driver.top() instanceof org.cocos2dx.javascript.AppActivity);
        assertTrue(logged("paoyou37SDK", "webview：onViewDismiss"));

        // iv_close leaves the page in one click, with no history to walk back through.
        driver.run("js", "openLink", "https://x.example/c", "idle", "300", "click", "iv_close");
        assertTrue(driver.top() instanceof org.cocos2dx.javascript.AppActivity);
    }
}
