/*
 * Holds a process-wide debug switch and, when it is on, shows a debug tip dialog for the given
 * activity after a short delay. The flag is volatile, so a write from one thread is seen by reads
 * on other threads.
 */
package com.lanrato.riversdk.core.app;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.view.DebugTipDialog;

public class DebugManager {

    private static volatile boolean setDebugEnabled = false;

    /**
     * 设置 debug 的开关
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        setDebugEnabled = debugEnabled;
    }

    /**
     * debug 的开关是否开启
     */
    public static boolean isDebugEnabled() {
        return setDebugEnabled;
    }

    /**
     * 如果debug已经开启，显示提示
     */
    public static void showDebugTip(final Activity activity) {
        // The flag is read only here, at call time, so turning it off during the 400 ms delay does
        // not cancel a tip that is already posted.
        if (setDebugEnabled) {
            // 延迟400ms后显示提示框
            ThreadHelper.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new DebugTipDialog(activity).show();
                                    }
                                },
                    400L
            );
        }
    }

}
