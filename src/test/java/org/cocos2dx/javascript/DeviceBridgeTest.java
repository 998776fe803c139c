/*
 * Calls AppActivity's static bridge methods through the driver's js step and checks their answers.
 * Return values print as [return], script callbacks as [js], and the toast, the clipboard and the
 * hidden splash are checked directly. It also checks that only one alert shows at a time, and that
 * two memory-trim levels reach the game's script as different calls.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.javascript.host.GameTestBase;
import org.cocos2dx.javascript.util.MessageDefine;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DeviceBridgeTest extends GameTestBase {

    @Test
    public void bridgeAnswersTheGame() throws Exception {
        // Each js word names a static method, and the words after it fill that method's
        // parameters. So copyClipboard takes "copied" and showToast takes "hello"; the methods
        // without parameters take nothing.
        driver.run("js", "checkIsSupportSDK", "js", "getSplashTime", "js", "checkIsUseOBB",
                "js", "copyClipboard", "copied", "js", "showToast", "hello", "js", "hideSplash");
        assertSeen("[return] true");
        assertTrue(seen("[js] cc.totalMemoryReturn("));
        assertSeen("[js] cc.versionNameReturn(\"1.5.0.0\")");
        // Return values print in call order. True and MessageDefine.startTime must both be among
        // them.
        assertSeen("[return] " + MessageDefine.startTime);
        assertSeen("[toast] hello");
        ClipboardManager clipboard = (ClipboardManager) driver.game().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ViewGroup content = driver.game().findViewById(android.R.id.content);
        // hideSplash sets the last content child, the splash, to GONE.
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }

    @Test
    public void alertShowsOneAtATime() throws Exception {
        driver.run("js", "showAlert", "first", "js", "showAlert", "second");
        assertSeen("[dialog] 提示 / first");
        // The second showAlert, made while the first alert is still showing, adds no dialog. Once
        // button1 closes the first alert, a third can show.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        driver.run("click", "button1", "js", "showAlert", "third");
        assertSeen("[dialog] 提示 / third");
    }

    @Test
    public void memoryPressureReachesTheGame() throws Exception {
        driver.game().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        driver.settle();
        assertSeen("[js] console.log(\"onTrimMemory, level = 20\");");
        // lines is cleared so the second check cannot match output from the first trim.
        driver.lines.clear();
        driver.game().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        driver.settle();
        assertSeen("[js] if (typeof(onLowMemory) !== \"undefined\") onLowMemory(); else console.log(\"onLowMemory\");");
    }
}
