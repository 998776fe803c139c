/*
 * Collects what IabHelper finds: owned purchases in the order they were added, and product details
 * keyed by product id. getSkuDetails gives null for an id that was not queried, and
 * getAllPurchases hands out a copy.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases and queried products, found by product id.
 */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();

    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }

    public List<Purchase> getAllPurchases() { return new ArrayList<>(purchases); }
}
