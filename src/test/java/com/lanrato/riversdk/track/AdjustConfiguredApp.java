/*
 * Test application that writes an Adjust app token into the SDK config map before the game's own
 * onCreate runs.
 */
package com.lanrato.riversdk.track;

import com.lanrato.riversdk.core.model.SdkInformation;

import org.cocos2dx.javascript.TheSilkRoadApplication;

/** The game built with an Adjust app token in its SDK config, so that the Adjust tracker is on. */
public class AdjustConfiguredApp extends TheSilkRoadApplication {

    @Override
    public void onCreate() {
        // Put first so the token is already in the map when super.onCreate starts.
        SdkInformation.getInstance().getConfigMap().put("ADJUST_APP_TOKEN", "adjust-app-token");
        super.onCreate();
    }
}
