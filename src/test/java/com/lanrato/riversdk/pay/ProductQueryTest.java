/*
 * Asks the store for products through both forms of sqSDKRequestGoogleSkuDetail, and runs one
 * subscription purchase. Before each test, gem_60 and a vip_month subscription copied from PRODUCT
 * are put into the billing store, once per JVM. Answers are kept by name in results, so several
 * queries can run at once and be checked after until sees them all.
 */
package com.lanrato.riversdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.gm99.dzg.server.PayRoutes;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The store's products through the SDK (sqSDKRequestGoogleSkuDetail, both forms), and a subscription. */
public class ProductQueryTest extends PayTestBase {

    /**
     * Static like PayTestBase's flag, for the same reason: the subscription is added to the store
     * once per JVM.
     */
    private static boolean subsOffered;
    /**
     * A concurrent map, so puts from the SDK's callbacks and the reads polled by until need no
     * locking.
     */
    private final Map<String, Map<String, String>> results = new ConcurrentHashMap<>();

    @Before
    public void offerSubscription() throws Exception {
        offer();
        if (!subsOffered) {
            BillingClient.addSkuDetails(PRODUCT.replace("gem_60", "vip_month").replace("inapp", "subs"));
            subsOffered = true;
        }
    }

    /** Keeps the result under the name, its code as "code". */
    private SDKCallback keep(final String name) {
        // Like AccountApiTest's callback, this copies the map and adds the code, but keys the
        // result by name; a second answer under the same name replaces the first.
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                Map<String, String> result = new HashMap<>(map);
                result.put("code", String.valueOf(code));
                results.put(name, result);
            }
        };
    }

    @Test
    public void bothFormsAnswerTheProductMapOrTheError() throws Exception {
        driver.idle(300);
        RiverSDKApi api = RiverSDKApi.getInstance("gm99");
        // Four queries are sent before any answer is awaited, and until waits for four names. The
        // unknown gem_999 is left out of the map, and in the type-2 query gem_60 counts as
        // missing.
        api.sqSDKRequestGoogleSkuDetail(driver.game(), Arrays.asList("gem_60", "gem_999"), keep("inapp"));
        api.sqSDKRequestGoogleSkuDetail(driver.game(), 2, Arrays.asList("vip_month"), keep("subs"));
        api.sqSDKRequestGoogleSkuDetail(driver.game(), 2, Arrays.asList("gem_60"), keep("none"));
        api.sqSDKRequestGoogleSkuDetail(driver.game(), Collections.<String>emptyList(), keep("empty"));
        until(() -> results.size() == 4);
        assertEquals("1", results.get("inapp").get("code"));
        // Each product entry is itself a JSON string holding at least priceMicros, currencyCode
        // and type.
        assertFalse(results.get("inapp").containsKey("gem_999"));
        JSONObject gems = new JSONObject(results.get("inapp").get("gem_60"));
        assertEquals("990000", gems.getString("priceMicros"));
        assertEquals("USD", gems.getString("currencyCode"));
        assertEquals("subs", new JSONObject(results.get("subs").get("vip_month")).getString("type"));
        // The comparison relies on HashMap's iteration order for the keys msg and code: both error
        // answers carry code 0 and a message.
        assertEquals("{msg=商品不存在, code=0}", results.get("none").toString());
        assertEquals("{msg=the skuList is empty!, code=0}", results.get("empty").toString());
    }

    @Test
    public void subscriptionRunsTheSubscriptionSteps() throws Exception {
        driver.idle(300);
        guestLogin(true);
        Bundle order = new Bundle();
        // purchaseType 2 selects the subscription steps, the same type that lists vip_month in the
        // query test.
        order.putInt("purchaseType", 2);
        order.putString("serverId", "7");
        order.putString("roleId", "r1");
        order.putString("roleName", "hero");
        order.putString("roleLevel", "12");
        order.putString("productId", "vip_month");
        order.putString("cpOrderId", "o-5");
        RiverSDKApi.getInstance("gm99").sqSDKInAppPurchase(driver.game(), order, keep("subscription"));
        until(() -> results.containsKey("subscription"));
        Map<String, String> result = results.get("subscription");
        assertEquals("-1", result.get("code")); // the store's unpaid answer counts as the user's cancel
        assertEquals("20030", result.get("errorCode"));
        assertEquals("[1]:No payment was made.", result.get("errorMsg"));
        // The returned sdkOrderId is the key under which PayRoutes recorded the order request, so
        // the server must have received vip_month for this order.
        assertEquals("vip_month", PayRoutes.ORDERS.get(result.get("sdkOrderId")).param("productId"));
    }
}
