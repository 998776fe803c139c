/*
 * Follows a purchase from the Google Play answer onward. The first test keeps the signature check
 * in place with store(null) and records a purchase with false as its last argument. The check then
 * reports a bad signature, and nothing is delivered. The second test passes CheckedStore to get
 * past the check, and traces the consume, the delivery and the game's success callback. It then
 * makes a purchase whose payload names an order the server never created, which fails with code
 * 20051.
 */
package com.lanrato.riversdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.gm99.dzg.server.PayRoutes;
import com.gm99.dzg.server.StandInServer;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Google Play's answer: the signature check refuses it; behind the check: consume, deliver, success. */
public class StoreAfterCheckTest extends PayTestBase {

    @Test
    public void paidStorePurchaseIsRefusedByTheSignatureCheck() throws Exception {
        driver.idle(300);
        offer();
        guestLogin(true);
        // No CheckedStore, so the signature check runs on the purchase as recorded.
        store(null);
        BillingClient.recordPurchase(purchase("GPA.1", "t1", null), "c2ln", false);
        driver.run("js", "sdkVip", pay("o-1"), "idle", "1000");
        await("[js] cc.errorReturn(11)");
        assertTrue(failed("signature is bad"));
        assertTrue(driver.server.callsTo("pay.store.example/google_play/callback").isEmpty());
    }

    @Test
    public void checkedPurchaseIsConsumedDeliveredAndReachesTheGame() throws Exception {
        driver.idle(300);
        offer();
        guestLogin(true);
        store(new CheckedStore(purchase("GPA.2", "t2", null)));
        driver.run("js", "sdkVip", pay("o-2"), "idle", "1000");
        await("[js] cc.sdkVipReturn(\"m9\")");
        List<StandInServer.Call> delivered = driver.server.callsTo("pay.store.example/google_play/callback");
        assertEquals(1, delivered.size()); // the order made for this purchase, with the store's data
        // The delivered orderId names the order the submit call created.
        assertEquals(driver.server.callsTo("pay.store.example/google_play/submit").get(0),
                PayRoutes.ORDERS.get(delivered.get(0).param("orderId")));
        // The store's purchase JSON is forwarded unchanged as purchaseData.
        assertEquals(purchase("GPA.2", "t2", null), delivered.get(0).param("purchaseData"));
        // Consumed: the billing client owns no in-app purchase afterwards.
        assertTrue(BillingClient.newBuilder(null).build().queryPurchases("inapp").getPurchasesList().isEmpty());
        // No order row is left, so nothing waits for resupply.
        assertTrue(new ResupplyDao(RuntimeEnvironment.getApplication()).queryAllOrders().isEmpty());

        driver.lines.clear();
        // GP-unknown was never put in PayRoutes.ORDERS, unlike the orders made by submit.
        store(new CheckedStore(purchase("GPA.3", "t3", "GP-unknown")));
        driver.run("js", "sdkVip", pay("o-3"), "idle", "1000");
        await("[js] cc.errorReturn(11)");
        assertTrue(failed("[20051]"));
    }
}
