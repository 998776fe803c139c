/*
 * Checks the float button the SDK adds to the game screen after a server is entered. A drag clings
 * it to the right edge, and about 5 s later it switches to its hide-right art. A tap restores the
 * full logo, and a second tap opens the circle menu. Menu items open passport pages, the share
 * activity or events pages, and each click is reported to the float-view service. Dropped at the
 * top centre the button hides and stays hidden at a later role report, a flag the @Before resets
 * in the shared manager.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.view.CircleMenu;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class FloatButtonTest extends WebTestBase {

    /**
     * Found again by each test after entering a server; touches and art lookups all act on it.
     */
    private FloatView floatView;

    /** A new process: the button hidden on the bar by an earlier test shows again. */
    @Before
    public void newProcess() {
        FloatViewManager.getInstance().setPaused(false);
    }

    /** Logs in, enters a server, and finds the float button the SDK put on the game's screen. */
    private void enterServer() throws Exception {
        driver.idle(300);
        loginAsGuest();
        driver.run("js", "submitExtraData", extraData(8, "", ""), "idle", "1000");
        // Searched under the game activity's own decor view, since web pages later cover the game.
        floatView = find(driver.game().getWindow().getDecorView(), FloatView.class);
    }

    /** A finger goes down on the button at (10,10) and comes up at (x,y) on the screen. */
    private void drag(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Raw screen coordinates, one timestamp for down and event time, no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        floatView.dispatchTouchEvent(event);
        event.recycle();
    }

    private int logoArt() {
        // The logo's first ImageView; its drawable's resource id tells which art is shown.
        ImageView logo = find(find(floatView, FloatLogo.class), ImageView.class);
        return shadowOf(logo.getDrawable()).getCreatedFromResId();
    }

    private int art(String name) {
        return ResourceUtils.getDrawableId(driver.game(), name);
    }

    /** The actions the app asked of the float-view service, with the item's name, in name order. */
    private List<String> actions() {
        // Each call's action plus the params' function_name, "null" when absent, sorted so arrival
        // order does not matter.
        return driver.server.callsTo("stats.example/river_sdk/execute").stream()
                .map(call -> call.param("action") + " " + JSON.parseObject(call.param("params")).getString("function_name"))
                .sorted().collect(Collectors.toList());
    }

    private static List<String> sorted(String... items) {
        return Arrays.stream(items).sorted().collect(Collectors.toList());
    }

    @Test
    public void floatButtonDragsClingsOpensItsMenuAndHidesOnTheBar() throws Exception {
        enterServer();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals(art("a1_sdk_floatview_logo"), logoArt());
        // The red point is the second child of the logo's first child.
        View logoRedPoint = ((ViewGroup) find(floatView, FloatLogo.class).getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, logoRedPoint.getVisibility());
        ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) floatView.getLayoutParams();
        int width = driver.game().getWindow().getDecorView().getWidth();
        drag(200, 300);
        // Dropped at x 200, it clings to the right edge: left margin is screen width minus button
        // width.
        assertEquals(width - floatView.getWidth(), place.leftMargin);
        driver.run("wait", "4900");
        // 4900 ms after the drag the logo is unchanged; by 5100 ms it shows the hide-right art.
        assertEquals(art("a1_sdk_floatview_logo"), logoArt());
        driver.run("wait", "200");
        assertEquals(art("a1_sdk_floatview_logo_hide_right"), logoArt());

        drag(10, 10); // a tap
        // The first tap only brings back the full logo; the second opens the menu and hides the
        // button.
        assertEquals(art("a1_sdk_floatview_logo"), logoArt());
        drag(10, 10);
        CircleMenu menu = find(driver.game().getWindow().getDecorView(), CircleMenu.class);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, floatView.getVisibility());
        menu.findViewWithTag("用户中心").performClick();
        driver.run("idle", "300");
        assertTrue(driver.top() instanceof WebViewActivity);
        assertPassportForward("https://passport.platform.example/center/mobile");
        assertEquals(View.GONE, floatView.getVisibility());
        // Visiting the user center clears that item's red point.
        assertEquals(View.INVISIBLE, menu.findViewWithTag("用户中心").findViewWithTag(CircleMenu.RED_POINT).getVisibility());
        driver.run("back");
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // Opening the menu fetches params and reports its own click; the user center item reports
        // its click and clears the red point.
        assertEquals(sorted("get_sdk_param null", "statistic_click 打开浮层", "clear_red_point null", "statistic_click 用户中心"), actions());

        drag(width / 2f, 40);
        // Dropped at the top centre, the button goes away, and a later role report does not bring
        // it back.
        assertEquals(View.GONE, floatView.getVisibility());
        driver.run("js", "submitExtraData", extraData(8, "", ""), "idle", "1000");
        assertEquals(View.GONE, floatView.getVisibility());
    }

    @Test
    public void menuItemsOpenTheirPagesAndShares() throws Exception {
        enterServer();
        drag(10, 10);
        CircleMenu menu = find(driver.game().getWindow().getDecorView(), CircleMenu.class);
        menu.findViewWithTag("礼包").performClick();
        menu.findViewWithTag("分享").performClick();
        menu.findViewWithTag("社区").performClick();
        driver.run("idle", "500");
        // Sorted, so the two clicks sent with an empty function name are checked without saying
        // which item sent them.
        assertEquals(sorted("get_sdk_param null", "statistic_click 打开浮层", "statistic_click 礼包", "clear_red_point null",
                "statistic_click 分享", "statistic_click ", "fb_share null", "statistic_click ", "statistic_click 社区"), actions());
        // The gift item opens the passport login with the gift events page encoded in its forward
        // parameter.
        assertTrue(seen("[activity] https://passport.platform.example/login?") && driver.lines.stream()
                .anyMatch(line -> line.contains("forward=https%3A%2F%2Fevents.platform.example%2Fgift%3F")));
        assertSeen("[activity] com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity");
        driver.run("back");
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // The public call for server 7 and role r1 opens the float events page through the
        // passport forward as well.
        RiverSDKApi.getInstance("gm99").sqSDKOpenWebFloatView(driver.game(), "7", "r1", "role");
        driver.run("idle", "300");
        assertPassportForward("https://events.platform.example/float");
    }
}
