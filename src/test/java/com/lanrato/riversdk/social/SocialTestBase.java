/*
 * Base for the social tests: GameTestBase starts the program, and this class turns on SDK logging
 * to logcat before each test. It also adds two helpers, one searching the captured log and one
 * counting the driver's printed lines.
 */
package com.lanrato.riversdk.social;

import com.lanrato.riversdk.common.log.LogHelper;

import org.cocos2dx.javascript.host.GameTestBase;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

/** The social helper's tests: the program started, the SDK called as the game calls it. */
public abstract class SocialTestBase extends GameTestBase {

    /** The SDK's log goes to logcat, as in its debug mode. */
    @Before
    public void logToLogcat() {
        LogHelper.setDebugable(true);
    }

    /** Whether any log line holds part. */
    static boolean logged(String part) {
        // Entries with a null message are skipped, because contains would throw on them.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains(part));
    }

    /** How many printed lines start with prefix. */
    long count(String prefix) {
        // A prefix match, so a prefix ending mid-map counts every answer that begins with it.
        return driver.lines.stream().filter(line -> line.startsWith(prefix)).count();
    }
}
