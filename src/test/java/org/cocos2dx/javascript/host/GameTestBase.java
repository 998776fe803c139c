/*
 * Base for Robolectric tests that starts the game through GameDriver before each test, with a
 * fresh OBB folder, and stops it after. Subclasses check the lines the driver has collected:
 * assertSeen needs an exact match, seen only a matching prefix.
 */
package org.cocos2dx.javascript.host;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the program for each test, as the start command does, with its own OBB folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File obbDir;
    protected GameDriver driver;

    @Before
    public void startGame() throws Exception {
        // The TemporaryFolder rule deletes this folder after each test, so no OBB data carries
        // over between tests.
        obbDir = temp.newFolder("obb");
        driver = new GameDriver().start(obbDir);
    }

    @After
    public void stopGame() {
        driver.stop();
    }

    protected void assertSeen(String line) {
        assertTrue("expected " + line + " in " + driver.lines, driver.lines.contains(line));
    }

    protected boolean seen(String prefix) {
        // The loop holds the lock on driver.lines, so a writer that also locks that list cannot
        // change it during the iteration.
        synchronized (driver.lines) {
            for (String line : driver.lines) {
                if (line.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
