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
}
