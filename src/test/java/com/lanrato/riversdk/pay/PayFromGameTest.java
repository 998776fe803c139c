/*
 * Each test drives one pay flow from the game's js sdkVip and checks three outputs: the game hears
 * cc.errorReturn(11) on any failure, dialogs show the reason, and the failure text sent back to U8
 * is matched by failed() in the form "[code][subcode]message". Login state comes from
 * PayTestBase.guestLogin, where true means the server binds the guest, and offer() puts gem_60
 * into the billing store. await and until poll, because the answers come after store and server
 * round trips of varying length.
 */
package com.lanrato.riversdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gm99.dzg.server.StandInServer;
import com.lanrato.riversdk.core.util.PurchaseHelper;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The game's pay call (js sdkVip) from logged out, as an unbound guest, on Google Play and the third-party page. */
public class PayFromGameTest extends PayTestBase {

    @Test
    public void loggedOutPayEndsWithTheLoginHint() throws Exception {
        driver.run("idle", "300", "js", "sdkVip", pay("o-1"), "idle", "500");
        assertSeen("[js] cc.errorReturn(11)");
        assertSeen("[dialog] PurchaseErrorTipDialog [tv_title=支付提示, tv_content=[0][10002]请先登录, tv_btn=确定]");
        assertTrue(failed("[10002]请先登录"));
        // Without a login the pay stops before the shop's isMobileOpen2 check is ever requested.
        assertTrue(driver.server.callsTo("shop.example/isMobileOpen2").isEmpty());
    }

    @Test
    public void unboundGuestIsAskedToUpgradeFirst() throws Exception {
        driver.idle(300);
        // An unbound guest is expected to make exactly one check_bind call and then be asked to
        // upgrade; cancelling ends as the user's cancel, -1 and 10000.
        guestLogin(false);
        driver.run("js", "sdkVip", pay("o-1"), "idle", "800");
        await("[dialog] UpdateDialog [tv_content=游客账号需升级为正式账号后才能充值, tv_cancel=取消, tv_confirm=确定]");
        assertEquals(1, driver.server.callsTo("login.example/check_bind").size());
        driver.run("click", "tv_cancel", "idle", "300");
        await("[js] cc.errorReturn(11)");
        assertTrue(failed("[-1][10000]已取消购买"));

        driver.lines.clear();
        driver.run("js", "sdkVip", pay("o-2"), "idle", "800");
        await("[dialog] UpdateDialog [tv_content=游客账号需升级为正式账号后才能充值, tv_cancel=取消, tv_confirm=确定]");
        // Confirming opens the upgrade web page, and no js answer may arrive until the player
        // backs out of it; no Google Play order is submitted either.
        driver.run("click", "tv_confirm", "idle", "300");
        assertSeen("[activity] com.lanrato.riversdk.core.webveiew.WebViewActivity");
        assertTrue("the result waits for the upgrade page", !seen("[js]"));
        driver.run("back", "idle", "300");
        assertSeen("[js] cc.errorReturn(11)");
        assertTrue(driver.server.callsTo("pay.store.example/google_play/submit").isEmpty());
    }

    @Test
    public void googlePlayOrderThenTheUnpaidStoreFailsAtTheGame() throws Exception {
        driver.idle(300);
        // The product is offered before login so that the store knows gem_60. The localMoney of
        // 990000 below is PRODUCT's price_amount_micros.
        offer();
        guestLogin(true);
        driver.run("js", "sdkVip", pay("o-1"), "idle", "1000");
        await("[js] cc.errorReturn(11)");
        assertSeen("[activity] com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity");
        assertEquals("o-1", driver.server.callsTo("pay.store.example/google_play/submit").get(0).param("cpOrderId"));
        assertEquals("990000", driver.server.callsTo("pay.store.example/google_play/submit").get(0).param("localMoney"));
        assertSeen("[dialog] PurchaseErrorTipDialog [tv_title=支付提示, tv_content=[20030][1]已取消购买, tv_btn=确定]");
        // The store finishes without payment, so the failure carries 20030 and the store's own
        // message, and the Play callback route is never called.
        assertTrue(failed("[20030][[1]:No payment was made.]"));
        assertTrue(driver.server.callsTo("pay.store.example/google_play/callback").isEmpty());

        PurchaseHelper.setSilent(true); // RiverSDK.HideErrorDialog
        driver.lines.clear();
        driver.run("js", "sdkVip", pay("o-2"), "idle", "1000");
        await("[js] cc.errorReturn(11)");
        // The silent flag is static, so it is turned off right after the answer, before any
        // assertion can fail and leave it on for later tests.
        PurchaseHelper.setSilent(false);
        assertTrue(!seen("[dialog] PurchaseErrorTipDialog"));
        assertEquals(2, driver.server.callsTo("pay.store.example/google_play/submit").size());

        // The submit route is replaced so that its answer blocks on the latch for up to 10 s. The
        // js call and the immediate back both happen before countDown, so the order id arrives
        // after the purchase screen is gone. That must still end as a cancel, with the game
        // activity on top.
        CountDownLatch held = new CountDownLatch(1); // the order id comes after the player left the purchase screen
        driver.server.route("pay.store.example/google_play/submit", call -> {
            held.await(10, TimeUnit.SECONDS);
            return StandInServer.ok("success", Collections.singletonMap("orderId", "GP-late"));
        });
        driver.run("js", "sdkVip", pay("o-3"), "back");
        held.countDown();
        until(() -> failed("[-1][10000]已取消购买"));
        assertTrue(failed("[-1][10000]已取消购买"));
        assertTrue(driver.top() == driver.game());
    }

    @Test
    public void thirdPartyPageReports20070() throws Exception {
        driver.idle(300);
        guestLogin(false);
        bind(); // bound after login: check_bind says so, and the purchase goes on as a pending one
        driver.run("js", "sdkVip", pay("o-1"), "idle", "800");
        until(() -> seen("[dialog] GM99ThirdPaymentDialog"));
        // The payment dialog offers Google Play, other methods and cancel. Taking the third-party
        // web page and backing out of it fails with 20070 rather than as a cancel.
        driver.run("show", "click", "btn_third_pay", "idle", "300");
        assertSeen("[screen] GM99ThirdPaymentDialog [选择支付方式, btn_google_pay=Google Play 支付, btn_third_pay=其他支付方式, btn_cancel=取消]");
        assertSeen("[activity] com.lanrato.riversdk.core.webveiew.WebViewActivity");
        assertTrue(driver.top().getIntent().getStringExtra("URL").contains("mstore.platform.example"));
        driver.run("back", "idle", "300");
        assertSeen("[js] cc.errorReturn(11)");
        assertTrue(failed("[20070][10000]第三方支付页面已关闭"));

        driver.lines.clear();
        driver.run("js", "sdkVip", pay("o-2"), "idle", "800");
        until(() -> seen("[dialog] GM99ThirdPaymentDialog"));
        // Cancelling in the dialog is a plain cancel, -1 and 10000. Neither run submits a Google
        // Play order.
        driver.run("click", "btn_cancel", "idle", "300");
        assertSeen("[js] cc.errorReturn(11)");
        assertTrue(failed("[-1][10000]已取消购买"));
        assertTrue(driver.server.callsTo("pay.store.example/google_play/submit").isEmpty());
    }
}
