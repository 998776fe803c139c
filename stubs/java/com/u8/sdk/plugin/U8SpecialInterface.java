/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: launch-source checks.
 */
package com.u8.sdk.plugin;

import android.app.Activity;

public class U8SpecialInterface {

    private static U8SpecialInterface instance;

    public static U8SpecialInterface getInstance() {
        if (instance == null) {
            instance = new U8SpecialInterface();
        }
        return instance;
    }

    /**
     * No game-center app hands this game over here, so no start comes from one.
     */
    public boolean isFromGameCenter(Activity activity) {
        return false;
    }
}
