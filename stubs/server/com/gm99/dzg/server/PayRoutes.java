/*
 * Stand-in server routes for the pay service (pay.store.example, shop.example) and the resupply URL.
 * Orders live in memory: google_play/submit makes a new order id per request, google_play/callback
 * (also the resupply URL) delivers a known order or a pre-register reward and refuses an unknown
 * order.
 */
package com.gm99.dzg.server;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayRoutes {

    /** Order id → the submit call that made it. */
    public static final Map<String, StandInServer.Call> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    static void register(StandInServer server) {
        server.route("pay.store.example/google_play/submit", call -> {
            if (empty(call.param("productId")) || empty(call.param("loginAccount"))) {
                return StandInServer.fail("missing productId or loginAccount");
            }
            String orderId = "GP" + NEXT.incrementAndGet();
            ORDERS.put(orderId, call);
            return StandInServer.ok("success", Collections.singletonMap("orderId", orderId));
        });
        server.route("pay.store.example/google_play/callback", PayRoutes::deliver);
        server.route("shop.example/isMobileOpen2", call -> empty(call.param("loginAccount"))
                ? StandInServer.fail("not logged in")
                : StandInServer.ok("success", Collections.singletonMap("isOpen", 1)));
    }

    /** Delivers the purchase of a known order (or a reward, which has none); data.money in USD. */
    public static Map<String, Object> deliver(StandInServer.Call call) {
        StandInServer.Call order = ORDERS.get(String.valueOf(call.param("orderId")));
        boolean reward = "1".equals(call.param("isReward")) && !empty(call.param("purchaseData"));
        if (!reward && (order == null || !order.param("productId").equals(call.param("productId")))) {
            return StandInServer.fail("unknown order " + call.param("orderId"));
        }
        String micros = reward ? null : order.param("localMoney");
        String money = empty(micros) ? "0" : String.valueOf(Long.parseLong(micros) / 1e6);
        return StandInServer.ok("success", Collections.singletonMap("money", money));
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
