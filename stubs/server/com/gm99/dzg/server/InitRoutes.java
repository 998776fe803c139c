/*
 * Stand-in server routes for the SDK's init: the install report and the update check, which
 * answers "update" while the store has a newer version than the device.
 */
package com.gm99.dzg.server;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class InitRoutes {

    /** The version code installed on the device, which the store knows: the check sends none. */
    public static volatile int installedVersionCode;

    static void register(StandInServer server) {
        server.route("passport.sdk.example/installInfo", call ->
                StandInServer.ok("install of game " + call.param("gameId") + " recorded", null));
        server.route("passport.sdk.example/startup_login_cv", call -> {
            int storeVersionCode = Integer.getInteger("store.version", 0); // the start's option
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token_u", base64(storeVersionCode > installedVersionCode ? "1" : "0"));
            data.put("token_v", base64(String.valueOf(storeVersionCode)));
            data.put("token_d", base64("https://play.google.com/store/apps/details?id=" + call.param("packageName")));
            return StandInServer.ok("ok", data);
        });
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }
}
