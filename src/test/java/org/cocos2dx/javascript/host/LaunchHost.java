/*
 * Reads the steps that Launch placed in game.args. A leading "--obb DIR" pair sets the OBB folder,
 * which is target/obb otherwise. It starts GameDriver, runs the rest and always stops the driver,
 * even if a step throws.
 */
package org.cocos2dx.javascript.host;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test (no surefire pattern matches its name): the body that Launch runs inside
 * Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHost {

    @Test
    public void launch() throws Exception {
        String raw = System.getProperty(Launch.ARGS_PROPERTY, "");
        // A limit of -1 keeps trailing empty arguments, and an empty property gives no arguments
        // rather than one empty string.
        String[] args = raw.isEmpty() ? new String[0] : raw.split(Launch.SEP, -1);
        File obbDir = new File("target/obb");
        if (args.length > 1 && args[0].equals("--obb")) {
            obbDir = new File(args[1]);
            args = Arrays.copyOfRange(args, 2, args.length);
        }
        GameDriver driver = new GameDriver().start(obbDir);
        try {
            driver.run(args);
        } finally {
            driver.stop();
        }
    }
}
