/*
 * Stand-in server routes for the account service (account-service.example, login.example).
 */
package com.gm99.dzg.server;

public class AccountRoutes {

    static void register(StandInServer server) {
    }
}
