/*
 * Checks the SDK's exit dialog: each exit call opens its own dialog, and cancel answers the
 * callback with -1 while confirm answers with 1.
 */
package com.lanrato.riversdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ExitTest extends WebTestBase {

    @Test
    public void exitDialogAnswersCancelAndConfirm() throws Exception {
        driver.idle(300);
        assertFalse(seen("[dialog]")); // no update dialog while the app is the newest
        List<Integer> codes = new ArrayList<>();
        SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                codes.add(code);
            }
        };
        RiverSDKApi.getInstance("gm99").sqSDKExitGame(driver.game(), callback);
        driver.run("idle", "100", "show", "click", "btn_cancel");
        // The dialog from the first exit call shows the quit question with both buttons, and
        // cancel closes it.
        assertSeen("[screen] ConfirmDialog [tv_message=确定要退出游戏吗？, btn_cancel=取消, btn_confirm=退出]");
        RiverSDKApi.getInstance("gm99").sqSDKExitGame(driver.game(), callback);
        // confirm also ends the process 500 ms later on the main looper, whose clock stands still here
        driver.run("idle", "100", "click", "btn_confirm");
        // Codes in call order: the cancelled dialog, then the confirmed one.
        assertEquals(Arrays.asList(-1, 1), codes);
    }
}
