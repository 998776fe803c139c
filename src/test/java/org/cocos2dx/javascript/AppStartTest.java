/*
 * Checks what starting the app sets up before any step runs. It covers the application class,
 * CrashHandler as the default uncaught-exception handler, and a CrashReport log naming the app id.
 * It also checks for a visible splash ImageView as the last child of the content view, the game
 * activity as U8SDK's context, and a display-cutout mode other than the default.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.u8.sdk.U8SDK;

import org.cocos2dx.javascript.host.GameTestBase;
import org.cocos2dx.javascript.util.CrashHandler;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends GameTestBase {

    @Test
    public void startSetsUpCrashReportsSplashAndChannel() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TheSilkRoadApplication);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(ShadowLog.getLogsForTag("CrashReport").get(0).msg.contains("appId=YOUR_BUGLY_APP_ID"));

        AppActivity game = driver.game();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The splash is the last child of android.R.id.content. DeviceBridgeTest looks it up the
        // same way when it checks hideSplash.
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertSame(game, U8SDK.getInstance().getContext());
        // Any value above 0 means some cutout mode other than
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT.
        assertTrue(game.getWindow().getAttributes().layoutInDisplayCutoutMode > 0);
    }
}
