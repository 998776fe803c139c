/*
 * Checks that the SDK runs purchases one at a time. The submit route is held on a latch, so the
 * first purchase stays open on the server. A repeat within a second is dropped, and a later
 * purchase waits. After 5 s of waiting, the running purchase is failed with error 11. The finally
 * releases the latch even when an assertion fails, so the held server call does not sit out its
 * full 20 s.
 */
package com.lanrato.riversdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gm99.dzg.server.StandInServer;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Purchases run one at a time: a repeat tap is dropped, a second purchase waits, a 5 s wait force-fails the running one. */
public class PurchaseTaskPoolTest extends PayTestBase {

    @Test
    public void secondPurchaseWaitsAndItsTimeoutForceFinishesTheRunningOne() throws Exception {
        driver.idle(300);
        offer();
        guestLogin(true);
        CountDownLatch held = new CountDownLatch(1); // the pay server holds the first order
        driver.server.route("pay.store.example/google_play/submit", call -> {
            held.await(20, TimeUnit.SECONDS);
            return StandInServer.ok("success", Collections.singletonMap("orderId", "GP-held"));
        });
        try {
            // o-2 comes right after o-1 and opens no screen; the 1100 ms idle lets the one-second
            // window pass before o-3.
            driver.run("js", "sdkVip", pay("o-1"), "js", "sdkVip", pay("o-2"), "idle", "1100");
            assertEquals(1, screens()); // the repeat within 1 s is dropped
            driver.run("js", "sdkVip", pay("o-3"), "idle", "300");
            assertEquals(2, screens());
            assertEquals(1, driver.server.callsTo("pay.store.example/google_play/submit").size()); // o-3 waits
            // No game callback yet, because o-1 is still waiting on the held submit.
            assertTrue(!seen("[js]"));

            // The 5 s wait fires o-3's timeout, which force-finishes o-1 with error 11.
            driver.run("wait", "5000", "idle", "300");
            await("[js] cc.errorReturn(11)");
            assertTrue(failed("timeout!!force finishing."));
        } finally {
            held.countDown();
        }
        driver.idle(1000); // the waiting purchase then runs, without its screen
        assertEquals(1, driver.server.callsTo("pay.store.example/google_play/submit").size());
    }

    /**
     * Counts starts of the Google Play purchase screen, one for each purchase that got to run its
     * screen.
     */
    private int screens() {
        return Collections.frequency(driver.lines, "[activity] com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity");
    }
}
