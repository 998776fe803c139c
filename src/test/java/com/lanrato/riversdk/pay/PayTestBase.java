/*
 * Holds what the pay tests share: JSON builders for the game's pay and role calls and for a Play
 * purchase, setting up the store's product once per JVM, and a guest login through RiverSDKApi
 * whose binding is set on the server's account record between two logins. It also provides polling
 * waits built on driver.idle, failure checks read from ShadowLog, and reflective swapping of the
 * Google Play purchase handler inside PurchaseManager. Several members are static, and the JVM
 * keeps their state across test classes.
 */
package com.lanrato.riversdk.pay;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gm99.dzg.server.AccountRoutes;
import com.lanrato.riversdk.component.core.ComponentManager;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.PurchaseManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.host.GameTestBase;
import org.robolectric.shadows.ShadowLog;

/** The game's pay call, the program's guest login and the store's products, for the pay tests. */
public abstract class PayTestBase extends GameTestBase {

    /**
     * Its price_amount_micros of 990000 is what the pay tests expect back as localMoney and
     * priceMicros, and ProductQueryTest builds the subscription from this text.
     */
    static final String PRODUCT = "{\"productId\":\"gem_60\",\"type\":\"inapp\",\"price\":\"$0.99\","
            + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"60 gems\"}";
    /** The role name as the game sends it: URL-encoded, then Base64. */
    static final String ROLE_NAME = Base64.encodeToString(Uri.encode("张三").getBytes(), Base64.NO_WRAP);
    /**
     * Static, so the store's products are added only once per JVM, even when several test classes
     * call offer().
     */
    private static boolean offered;

    /** The game's sdkVip argument for product gem_60, its order cpOrder and mall id m9. */
    static String pay(String cpOrder) {
        // roleLevel is written as a bare number while every other field is a string, matching what
        // the game sends.
        return "{\"orderId\":\"" + cpOrder + "\",\"roleName\":\"" + ROLE_NAME + "\",\"productId\":\"gem_60\","
                + "\"serverId\":\"7\",\"roleId\":\"r1\",\"roleLevel\":12,\"mallId\":\"m9\"}";
    }

    /** The game's role report (submitExtraData type 8) of role r1 on server 7. */
    static String role() {
        return "{\"dataType\":8,\"serverId\":\"7\",\"roleId\":\"r1\",\"roleName\":\"" + ROLE_NAME + "\",\"moneyNum\":\"0\","
                + "\"roleCreateTime\":\"0\",\"roleLevelUpTime\":\"0\",\"totalCoin\":\"0\",\"consumeCoin\":\"0\","
                + "\"itemConsumeTime\":\"0\",\"powerChangeTime\":\"0\"}";
    }

    /** Play purchase JSON of gem_60. */
    static String purchase(String orderId, String token, String payload) {
        // developerPayload is left out entirely when payload is null, rather than sent as an empty
        // value.
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.gm99.dzg\",\"productId\":\"gem_60\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\""
                + (payload == null ? "" : ",\"developerPayload\":\"" + payload + "\"") + "}";
    }

    /** Offers gem_60 in the store (once per JVM: the store stand-in keeps its products). */
    static void offer() throws Exception {
        if (!offered) {
            BillingClient.addSkuDetails(PRODUCT);
            offered = true;
        }
    }

    /** Logs in as this device's guest through the SDK, once the server has bound it to "bob" or not. */
    void guestLogin(boolean bound) throws Exception {
        // The first login creates the guest and sets UserInformation's user id, which bind() needs
        // to find the account. The second login then gets the server's answer with the binding in
        // place; null leaves the guest unbound.
        login();
        bind(bound ? "bob" : null);
        login();
    }

    /** The server binds the logged-in guest to "bob". */
    static void bind() {
        bind("bob");
    }

    private static void bind(String user) {
        // Accounts are matched by the SDK's current user id, so this must follow a login; when
        // nothing matches, nothing changes.
        for (AccountRoutes.Account account : AccountRoutes.accounts.values()) {
            if (account.id.equals(UserInformation.getInstance().getUserId())) {
                account.bindingUser = user;
            }
        }
    }

    /** Lets the program run until done, at most 10 s. */
    void until(BooleanSupplier done) throws Exception {
        // At most 100 rounds of 100 ms idle, so 10 s. It returns quietly on timeout, so callers
        // assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            driver.idle(100);
        }
    }

    /** Lets the program run until the line is seen (at most 10 s), and asserts it. */
    void await(String line) throws Exception {
        // driver.lines.contains needs an exact whole-line match, so a prefix such as "[dialog]
        // UpdateDialog" alone never ends the wait.
        until(() -> driver.lines.contains(line));
        assertSeen(line);
    }

    /** Whether the plug-in reported to U8 a pay failure whose "result" holds the text. */
    static boolean failed(String text) {
        // The log tag is the plug-in's own message prefix. The match is on a substring of the
        // message, so "[10002]请先登录" also finds "[0][10002]请先登录".
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("购买失败-返回给客户端的是：")) {
            if (log.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void login() throws Exception {
        // A one-element array lets the anonymous callback set the flag. The wait gives up after 10
        // s, and the extra 200 ms lets the work after the callback settle.
        final boolean[] done = {false};
        RiverSDKApi.getInstance("gm99").sqSDKGuestLogin(driver.game(), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                done[0] = true;
            }
        });
        until(() -> done[0]);
        driver.idle(200);
    }

    /**
     * The store as seen from behind its signature check, which refuses every purchase while the
     * Google key is a placeholder: the billing flow hands over the test's own purchase, which the
     * store then owns (so that it can be consumed).
     */
    static class CheckedStore extends GooglePlayPurchaseHandlerV9 {
        final String json;

        CheckedStore(String json) {
            this.json = json;
        }

        @Override
        public void purchase(Activity activity, OrderInfo order, PurchaseCallback<StorePurchaseData> callback) {
            try {
                // Recording the purchase as owned in BillingClient lets the later consume step
                // find it. A JSONException means the test's own JSON is bad, so it fails the test.
                BillingClient.recordPurchase(json, "c2ln", true);
                callback.onSuccess(toStorePurchaseData(new Purchase(json, "c2ln")));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Puts the purchase handler of Google Play (null: the router's own is looked up again). */
    @SuppressWarnings("unchecked")
    static void store(GooglePlayPurchaseHandlerV9 handler) throws Exception {
        // handlers is a private field declared in ComponentManager and read from the
        // PurchaseManager instance. The unchecked cast treats it as a map keyed by platform.
        Field handlers = ComponentManager.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        Map<Object, Object> map = (Map<Object, Object>) handlers.get(PurchaseManager.getInstance());
        // Removing the GOOGLEPLAY entry rather than storing null is what makes the router look up
        // its own handler again, so tests that swap in a CheckedStore should call store(null)
        // afterwards.
        if (handler == null) {
            map.remove(PlatformInfo.Platform.GOOGLEPLAY);
        } else {
            map.put(PlatformInfo.Platform.GOOGLEPLAY, handler);
        }
    }
}
