/*
 * Checks how the SDK syncs purchases the billing client already owns when the game starts. For
 * every test not named unpaid..., startGame seeds two owned purchases and the server order for one
 * of them before super.startGame, so init finds them. The first test waits for init to deliver and
 * consume the gem_60 purchase, then submits a role report that claims the kept pre-register item.
 * The unpaid test starts with an empty store, and its role report must give no reward. owned()
 * reads the billing client's current in-app list to show what is still unconsumed.
 */
package com.lanrato.riversdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gm99.dzg.server.PayRoutes;
import com.gm99.dzg.server.StandInServer;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;
import com.lanrato.riversdk.gm99.purchase.manager.PurchaseStateManager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** At init the store's owned purchases are synced: resupplied and consumed; the pre-register one is kept for the role report. */
public class PurchaseHistoryTest extends PayTestBase {

    /**
     * Gives startGame the running test's name, so the seeding can differ per test.
     */
    @Rule
    public TestName test = new TestName();

    /** Before the start of the first test: the store owns the pre-register product and an undelivered gem_60. */
    @Override
    public void startGame() throws Exception {
        // The unpaid test starts with nothing owned; returning here keeps super.startGame from
        // running twice.
        if (test.getMethodName().startsWith("unpaid")) {
            super.startGame();
            return;
        }
        // Reuses the gem_60 purchase JSON with its SKU swapped, and null in place of an order id,
        // so init leaves this purchase owned.
        BillingClient.recordPurchase(purchase("GPA.7", "t7", null).replace("gem_60", "pre_gift"), "c2ln", true);
        // GP-old links this purchase to the order registered below, so the server knows it as a
        // gem_60 order.
        BillingClient.recordPurchase(purchase("GPA.8", "t8", "GP-old"), "c2ln", true);
        StandInServer.Call order = new StandInServer.Call();
        order.params.put("productId", "gem_60");
        PayRoutes.ORDERS.put("GP-old", order);
        super.startGame();
    }

    @Test
    public void initResuppliesOwnedPurchasesAndTheRoleReportClaimsThePreRegisterReward() throws Exception {
        ResupplyDao rows = new ResupplyDao(RuntimeEnvironment.getApplication());
        // Waits for both the callback call and the empty store-purchase table, so the assertions
        // below see the finished sync.
        until(() -> !driver.server.callsTo("pay.store.example/google_play/callback").isEmpty()
                && rows.queryAllStorePurchases().isEmpty());
        List<StandInServer.Call> delivered = driver.server.callsTo("pay.store.example/google_play/callback");
        assertEquals(1, delivered.size());
        assertEquals("GP-old", delivered.get(0).param("orderId"));
        // Only the pre-register purchase is still owned, because gem_60 was consumed after its
        // delivery.
        assertEquals("[pre_gift]", owned());
        assertTrue(rows.queryAllStorePurchases().isEmpty());

        guestLogin(true);
        // The role report is what claims the pre-register reward; init alone sent no second
        // callback.
        driver.run("js", "submitExtraData", role(), "idle", "300");
        until(() -> driver.server.callsTo("pay.store.example/google_play/callback").size() > 1);
        // Extra idle so the consume after the reward delivery is done before owned() is read.
        driver.idle(300);
        delivered = driver.server.callsTo("pay.store.example/google_play/callback");
        assertEquals(2, delivered.size());
        assertEquals("pre_gift", delivered.get(1).param("productId"));
        // The reward delivery carries isReward 1.
        assertEquals("1", delivered.get(1).param("isReward"));
        assertEquals("[]", owned());
        assertTrue(PurchaseStateManager.getInstance().isPreRegisterRewardClaimed(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unpaidStoreGivesNoPreRegisterReward() throws Exception {
        // Debug logging sends the SDK's log to logcat, where ShadowLog can capture the line
        // checked below.
        LogHelper.setDebugable(true);
        guestLogin(true);
        driver.run("js", "submitExtraData", role(), "idle", "1500");
        // The log says the user did not come from pre-registration, so no reward is claimed.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("用户不是来自于预注册！")));
        assertTrue(driver.server.callsTo("pay.store.example/google_play/callback").isEmpty());
        assertFalse(PurchaseStateManager.getInstance().isPreRegisterRewardClaimed(RuntimeEnvironment.getApplication()));
    }

    /**
     * Builds "[a, b]" from the owned in-app SKUs, the same form as List.toString; an empty store
     * gives "[]".
     */
    private static String owned() {
        StringBuilder skus = new StringBuilder("[");
        for (Purchase purchase : BillingClient.newBuilder(null).build().queryPurchases("inapp").getPurchasesList()) {
            skus.append(skus.length() > 1 ? ", " : "").append(purchase.getSku());
        }
        return skus.append("]").toString();
    }
}
