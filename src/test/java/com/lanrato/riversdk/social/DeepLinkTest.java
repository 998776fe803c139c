/*
 * Tests how the SDK keeps and hands out a deep link. The TestWatcher sets the game.link system
 * property for a test named startedByALink... and clears it for every other test. Since a rule
 * wraps the @Before methods, the property is already in place when the game starts. Each
 * sqSDKGetDeepLinkData answer is printed and matched against DATA. The startup call to the
 * passport login route reports whether the launch came by link.
 */
package com.lanrato.riversdk.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.gm99.dzg.server.StandInServer.Call;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

public class DeepLinkTest extends SocialTestBase {

    private static final String LINK = "https://game.example/invite?utm_source=google&referrer=s1";
    /**
     * Prefix of each printed answer; the code 1 or 0 and the result map follow it.
     */
    private static final String DATA = "[sdk] sqSDKGetDeepLinkData ";

    /** The method named startedByALink... starts the game from LINK. */
    @Rule
    public final TestWatcher link = new TestWatcher() {
        @Override
        protected void starting(Description description) {
            if (description.getMethodName().startsWith("startedByALink")) {
                System.setProperty("game.link", LINK);
            } else {
                // Cleared so a property left by an earlier test cannot carry over.
                System.clearProperty("game.link");
            }
        }
    };

    @Test
    public void startedByALinkTheLinkIsKeptAndHandedOut() throws Exception {
        driver.run("idle", "300", "sdk", "sqSDKGetDeepLinkData", "game");
        assertSeen(DATA + "1 {deeplink_url=" + LINK + ", msg=获取深度链接成功}");
        Call call = driver.server.callsTo("passport.sdk.example/startup_login_cv").get(0);
        // Isdblink is 2 for a launch by link, and the link itself is sent as deepLinkURL.
        assertEquals("2 " + LINK, call.param("Isdblink") + " " + call.param("deepLinkURL"));
        // The intent is replaced by an empty one, yet the next query still returns the link that
        // was kept at start.
        driver.game().setIntent(new Intent());
        driver.run("sdk", "sqSDKGetDeepLinkData", "game");
        assertEquals(2, count(DATA + "1 {deeplink_url=" + LINK));
    }

    @Test
    public void aLinkComesWithItsIntentAndWithoutOneThereIsNone() throws Exception {
        // The "game" and "null" queries carry no link and fail; the third passes a link, which
        // comes back as the answer.
        driver.run("idle", "300", "sdk", "sqSDKGetDeepLinkData", "game", "sdk", "sqSDKGetDeepLinkData", "null",
                "sdk", "sqSDKGetDeepLinkData", "https://line.me/R/dzg/event");
        assertEquals(2, count(DATA + "0 {msg=获取深度链接失败}"));
        assertSeen(DATA + "1 {deeplink_url=https://line.me/R/dzg/event, msg=获取深度链接成功}");
        // Isdblink is 0 when the game started without a link.
        assertEquals("0", driver.server.callsTo("passport.sdk.example/startup_login_cv").get(0).param("Isdblink"));

        // onNewIntent followed by an empty setIntent: the link from onNewIntent is what the next
        // query returns.
        driver.game().onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://line.me/R/dzg/next")));
        driver.game().setIntent(new Intent());
        driver.run("sdk", "sqSDKGetDeepLinkData", "game");
        assertSeen(DATA + "1 {deeplink_url=https://line.me/R/dzg/next, msg=获取深度链接成功}");
    }
}
