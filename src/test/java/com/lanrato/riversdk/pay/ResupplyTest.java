package com.lanrato.riversdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gm99.dzg.server.PayRoutes;
import com.gm99.dzg.server.StandInServer;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;

import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

/** Resupply of purchases paid in the store but not delivered: SQLite rows, dialogs, retry POST. */
public class ResupplyTest extends PayTestBase {

    /**
     * Gives startGame the name of the test about to run, so it can seed rows for one test only.
     */
    @Rule
    public TestName test = new TestName();
    /**
     * Works on the same application database the SDK uses, so the rows seeded here are the ones
     * the SDK later resupplies and deletes.
     */
    private final ResupplyDao rows = new ResupplyDao(RuntimeEnvironment.getApplication());

    /** Before the start of the second test, an earlier run left an undelivered purchase behind. */
    @Override
    public void startGame() throws Exception {
        // A prefix match, so only the rowsLeft test starts with an undelivered purchase in the
        // database.
        if (test.getMethodName().startsWith("rowsLeft")) {
            StandInServer.Call order = new StandInServer.Call();
            order.params.put("productId", "gem_60");
            PayRoutes.ORDERS.put("GP-left", order);
            OrderInfo info = new OrderInfo();
            info.setSdkOrderId("GP-left");
            info.setProductId("gem_60");
            // One order row plus the store purchase row below gives the two rows the rowsLeft test
            // counts before login.
            rows.insertOrder(info);
            StorePurchaseData paid = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
            paid.setProductId("gem_60");
            paid.setDeveloperPayload("GP-left");
            paid.setOriginPurchaseData(purchase("GPA.4", "t4", "GP-left"));
            rows.insertStorePurchase(paid);
        }
        // Seeding comes first so the rows already exist when the base class starts the game.
        super.startGame();
    }

    @Test
    public void failedDeliveryIsResuppliedFromTheDialog() throws Exception {
        driver.idle(300);
        offer();
        guestLogin(true);
        store(new CheckedStore(purchase("GPA.5", "t5", null)));
        final boolean[] down = {true, false}; // the first delivery, all resupply POSTs
        driver.server.route("pay.store.example/google_play/callback", call -> {
            // A retry value of "0" marks the first delivery after payment; any other value is a
            // resupply POST.
            if ("0".equals(call.param("retry")) ? down[0] : down[1]) {
                throw new IOException("pay server down");
            }
            return PayRoutes.deliver(call);
        });
        driver.run("js", "sdkVip", pay("o-5"), "idle", "1000");
        await("[dialog] ResupplyDialog [tv_content=支付已完成但未到账，点击确定重新发货, tv_confirm=确定]");
        assertFalse(seen("[js]"));
        // Only the order row exists until the dialog is confirmed.
        assertEquals(1, rows.queryAllOrders().size()); // the order; the purchase is stored on confirm
        driver.run("click", "tv_confirm", "idle", "300");
        await("[js] cc.sdkVipReturn(\"m9\")");
        // The first resupply call carries retry=1 and succeeds because down[1] is still false.
        assertEquals("1", last().param("retry"));
        // After a successful resupply both tables are empty.
        assertEquals(0, rows.queryAllOrders().size() + rows.queryAllStorePurchases().size());

        // From here every resupply POST throws, while the first delivery still fails as before.
        down[1] = true;
        driver.lines.clear();
        store(new CheckedStore(purchase("GPA.6", "t6", null)));
        driver.run("js", "sdkVip", pay("o-6"), "idle", "1000");
        await("[dialog] ResupplyDialog [tv_content=支付已完成但未到账，点击确定重新发货, tv_confirm=确定]");
        driver.run("click", "tv_confirm", "idle", "300");
        await("[dialog] ResupplyDialog [tv_content=补发失败，请联系客服, tv_cancel=稍后重试, tv_confirm=联系客服]");
        // The last callback before the failure dialog carried retry=3.
        assertEquals("3", last().param("retry"));
        driver.run("back", "idle", "300"); // the dialog can't be cancelled
        assertFalse(seen("[js] cc.errorReturn(11)"));
        driver.run("click", "tv_cancel", "idle", "500");
        assertSeen("[js] cc.errorReturn(11)");
        // After giving up, the order row stays and the store purchase keeps the order id of the
        // last callback as its developer payload, so it can be resupplied later.
        assertEquals(1, rows.queryAllOrders().size());
        assertEquals(last().param("orderId"), rows.queryAllStorePurchases().get(0).getDeveloperPayload());
    }

    @Test
    public void rowsLeftByAnEarlierRunAreResuppliedOnEnteringAServer() throws Exception {
        driver.idle(300);
        guestLogin(true);
        assertEquals(2, rows.queryAllOrders().size() + rows.queryAllStorePurchases().size());
        // Nothing is resupplied at login; the dialog only appears after role data is submitted.
        assertTrue(driver.server.callsTo("pay.store.example/google_play/callback").isEmpty());
        driver.run("js", "submitExtraData", role(), "idle", "300");
        await("[dialog] ResupplyDialog [tv_content=有未到账的订单，点击确定补发, tv_confirm=确定]");
        driver.run("click", "tv_confirm", "idle", "300");
        // Polls until the SDK has deleted both seeded rows after the resupply succeeds.
        until(() -> rows.queryAllOrders().size() + rows.queryAllStorePurchases().size() == 0);
        assertEquals("GP-left", last().param("orderId"));
        assertEquals(0, rows.queryAllOrders().size() + rows.queryAllStorePurchases().size());
    }

    /**
     * Throws if the callback was never called, because the list is empty.
     */
    private StandInServer.Call last() {
        List<StandInServer.Call> calls = driver.server.callsTo("pay.store.example/google_play/callback");
        return calls.get(calls.size() - 1);
    }
}
