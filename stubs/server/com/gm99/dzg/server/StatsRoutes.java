/*
 * Stand-in server routes for the tracking, push and log-upload services (stats.example/game_message/*, upload-service.example/sdkLog/*, createUpload).
 */
package com.gm99.dzg.server;

public class StatsRoutes {

    static void register(StandInServer server) {
    }
}
