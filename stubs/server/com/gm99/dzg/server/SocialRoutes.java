/*
 * Stand-in server routes for the award-share and social hosts (fbapps.sdk.example, social.example).
 */
package com.gm99.dzg.server;

public class SocialRoutes {

    static void register(StandInServer server) {
    }
}
