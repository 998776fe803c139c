/*
 * Joins the command-line arguments into the game.args system property. It then runs LaunchHost's
 * single test through JUnitCore, so the game starts inside Robolectric. Any failure is printed to
 * stderr, and the JVM exits with 0 on success and 1 otherwise.
 */
package org.cocos2dx.javascript.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start: runs LaunchHost (the game under Robolectric) through JUnitCore, with the
 * steps given as arguments, e.g. "js checkIsSupportSDK js checkObbFolder show".
 * "--obb DIR" names the folder that the stand-in server serves the OBB pack from.
 */
public final class Launch {
    static final String ARGS_PROPERTY = "game.args";
    /**
     * The unit separator keeps an argument that holds spaces whole, since LaunchHost splits on it
     * alone; an argument that contains this character is still split in two.
     */
    static final String SEP = "\u001f";

    private Launch() {
    }

    public static void main(String[] args) {
        System.setProperty(ARGS_PROPERTY, String.join(SEP, args));
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            // This is set only when it is unset, so a -D option given on the command line wins.
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Request.aClass(LaunchHost.class));
        for (Failure f : result.getFailures()) {
            System.err.println("launch failed: " + f.getMessage());
            System.err.println(f.getTrace());
        }
        // Robolectric leaves non-daemon threads behind, so the JVM is ended here.
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
