/*
 * Two checks. BuglyExt.postException must hand a game script error to crash reporting, seen as one
 * exact CrashReport log line with category 5 and no extra. quitGame must show the channel's quit
 * confirmation, and pressing its button1 must leave the game activity running.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CrashReportAndExitTest extends GameTestBase {

    @Test
    public void gameExceptionReachesCrashReport() throws Exception {
        BuglyExt.postException("js", "TypeError", "x is undefined");
        assertTrue(ShadowLog.getLogsForTag("CrashReport").stream()
                .anyMatch(log -> log.msg.equals("exception category=5 type=js msg=TypeError stack=x is undefined extra=null")));
    }

    @Test
    public void quitGameAsksTheChannelToConfirm() throws Exception {
        driver.idle(300);
        driver.run("js", "quitGame");
        assertSeen("[dialog] 退出確認 / 安安，現在時間還早，要不要再玩一會兒？");
        driver.run("click", "button1");
        // button1 is Android's first dialog button; pressing it must not finish the game activity.
        assertTrue(!driver.game().isFinishing());
    }
}
