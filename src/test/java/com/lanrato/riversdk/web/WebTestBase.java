/*
 * Shared helpers for the web tests, built on GameTestBase and its driver. find walks a view tree;
 * webView and pageUrl read the top screen's web view and the URL it was last told to load.
 * loginAsGuest and extraData script the game's own calls, and assertPassportForward checks the
 * signed login URL most pages open. viewCallback records callbacks into views, and tracked and
 * logged search Robolectric's captured log.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.host.GameTestBase;
import org.robolectric.shadows.ShadowLog;

/** The web helper's tests: the program started, with lookups for the screens it opens. */
public abstract class WebTestBase extends GameTestBase {

    /** The first view of that type under the top screen's decor view (or under root). */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth first, checking the root itself before its children in index order. The first
        // match wins, and the result is null when nothing in the tree matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Null when the top screen holds no SDKWebView; pageUrl and shadowOf would then fail.
     */
    SDKWebView webView() {
        return find(driver.top().getWindow().getDecorView(), SDKWebView.class);
    }

    /** The URL the top page's web view was asked to load. */
    Uri pageUrl() {
        // Reads the shadow's record of the last loadUrl call, so it is the URL the SDK built, not
        // a page that was fetched.
        return Uri.parse(shadowOf(webView()).getLastLoadedUrl());
    }

    /** Logs in as a guest from the game's login call, on the SDK's login screen. */
    void loginAsGuest() throws Exception {
        driver.run("js", "login", "idle", "300", "click", "btn_guest", "idle", "1500");
    }

    /** The game's report (submitExtraData): 8 enters server 7 as role r1, 9 is a game event. */
    static String extraData(int dataType, String eventKey, String eventValue) {
        // The final replace turns the single quotes into JSON. Only dataType, eventKey and
        // eventValue vary; server 7, role r1, roleLevel 12 and the zero counters stay fixed.
        return ("{'dataType':" + dataType + ",'serverId':'7','serverName':'s7','roleId':'r1','roleName':'cm9sZQ==','roleLevel':'12',"
                + "'moneyNum':'0','roleCreateTime':'0','roleLevelUpTime':'0','totalCoin':'0','consumeCoin':'0','itemConsumeTime':'0',"
                + "'powerChangeTime':'0','eventName':'custom','eventKey':'" + eventKey + "','eventValue':'" + eventValue + "'}").replace('\'', '"');
    }

    /** The top page is the passport's signed login page that forwards to a page starting so. */
    void assertPassportForward(String page) {
        Uri url = pageUrl();
        // Compares scheme, host and path only, so the query parameters are checked separately
        // below.
        assertEquals("https://passport.platform.example/login", url.getScheme() + "://" + url.getHost() + url.getPath());
        // token must be the digest of loginName followed by timeStamp and the fixed key, all read
        // from the URL itself.
        assertEquals(EncryptUtil.digest(url.getQueryParameter("loginName") + url.getQueryParameter("timeStamp") + "YOUR_PASSPORT_KEY"),
                url.getQueryParameter("token"));
        // Requiring page followed by '?' means a forward to a longer path that merely begins with
        // page does not pass. On failure, the message is the forward itself.
        assertTrue(url.getQueryParameter("forward"), url.getQueryParameter("forward").startsWith(page + "?"));
    }

    /** What the SDK told the callbacks made by viewCallback, in order. */
    final List<String> views = new ArrayList<>();

    /**
     * Each callback appends "NAME show" or "NAME dismiss" to the one shared list. The list order
     * is the order of the SDK's calls across all callbacks made here.
     */
    ShowViewCallback viewCallback(String name) {
        return new ShowViewCallback() {
            @Override
            public void onViewShow() {
                views.add(name + " show");
            }

            @Override
            public void onViewDismiss() {
                views.add(name + " dismiss");
            }
        };
    }

    /** An event with all these parts reached the analytics services (the AppsFlyer stand-in logs each one). */
    static boolean tracked(String... parts) {
        // True only when a single AppsFlyer message contains every part. Parts spread over
        // different messages do not count.
        return ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(log -> Arrays.stream(parts).allMatch(log.msg::contains));
    }

    /**
     * Unlike tracked, the whole message must equal msg exactly.
     */
    static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(msg));
    }
}
