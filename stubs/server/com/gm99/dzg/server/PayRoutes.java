/*
 * Stand-in server routes for the pay service (pay.store.example, shop.example) and the resupply URL.
 */
package com.gm99.dzg.server;

public class PayRoutes {

    static void register(StandInServer server) {
    }
}
