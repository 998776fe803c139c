/*
 * Starts the host app in debug mode with a published store version of 2 and checks the dialogs in
 * order. The debug tip comes first, then the update dialog, whose confirm opens the app's store
 * page. With the network cut, a guest login shows the error guide.
 */
package com.lanrato.riversdk.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lanrato.riversdk.core.app.DebugManager;

import org.junit.Test;

/** Started as a host app in debug mode, against a server that publishes a newer version. */
public class DialogsTest extends WebTestBase {

    static {
        // Set in a static block, so both values are in place when the class loads, before any test
        // setup runs.
        System.setProperty("store.version", "2");
        DebugManager.setDebugEnabled(true);
    }

    @Test
    public void startShowsDebugTipAndUpdateDialogThenErrorGuide() throws Exception {
        driver.run("wait", "500", "show", "click", "btn_commit", "idle", "1500", "show", "click", "btn_confirm");
        assertSeen("[screen] DebugTipDialog [当前为调试模式，请勿用于正式发布, btn_commit=确定]");
        assertSeen("[screen] ConfirmDialog [tv_title=版本更新, tv_message=发现新版本，请更新后继续游戏, btn_confirm=立即更新]");
        assertSeen("[activity] https://play.google.com/store/apps/details?id=com.gm99.dzg");

        // Without an active network the guest login fails with error code 10001 and its guide
        // dialog.
        shadowOf((ConnectivityManager) driver.game().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        driver.run("sdk", "sqSDKGuestLogin", "-", "show");
        assertSeen("[screen] DynamicGuideDialog [tv_first=错误码：10001, tv_second=网络异常，请检查网络, tv_third=网络异常，请检查网络后重试, btn_commit=确定]");
    }
}
