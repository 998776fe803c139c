/*
 * Stand-in server routes for the web pages' services: review (appScore/*), float-view functions (stats.example/river_sdk/execute), complaints.
 */
package com.gm99.dzg.server;

public class WebRoutes {

    static void register(StandInServer server) {
    }
}
