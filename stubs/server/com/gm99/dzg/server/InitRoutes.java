/*
 * Stand-in server routes for the SDK's init: the install report and the update check.
 */
package com.gm99.dzg.server;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class InitRoutes {

    /** A newer version code published on the store; 0 while the app is the newest. */
    public static volatile int newerVersionCode = 0;

    static void register(StandInServer server) {
        server.route("passport.sdk.example/installInfo", call ->
                StandInServer.ok("install of game " + call.param("gameId") + " recorded", null));
        server.route("passport.sdk.example/startup_login_cv", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token_u", base64(newerVersionCode > 0 ? "1" : "0"));
            data.put("token_v", base64(String.valueOf(newerVersionCode)));
            data.put("token_d", base64("https://play.google.com/store/apps/details?id=" + call.param("packageName")));
            return StandInServer.ok("ok", data);
        });
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }
}
