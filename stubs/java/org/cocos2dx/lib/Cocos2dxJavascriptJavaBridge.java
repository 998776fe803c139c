/*
 * Stand-in for the cocos2d-x JavaScript bridge (org.cocos2dx.lib): there is no JavaScript
 * engine, so each script the Java side hands to the game is printed as "[js] <script>".
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        System.out.println("[js] " + script);
        // Always 0 here; the engine's evalString is a native call that hands the script to its
        // JavaScript engine.
        return 0;
    }
}
