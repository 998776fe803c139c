/*
 * Pairs one undelivered store purchase with its order, both fixed at construction.
 */
package com.lanrato.riversdk.core.resupply.model;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * An undelivered store purchase with the order it was bought for (the order may be unknown).
 */
public class ResupplyInfo {
    /**
     * Not checked here: a null order is stored as given, so callers check before reading it.
     */
    private final OrderInfo payInfo;
    private final StorePurchaseData purchaseData;

    public ResupplyInfo(OrderInfo payInfo, StorePurchaseData purchaseData) {
        this.payInfo = payInfo;
        this.purchaseData = purchaseData;
    }

    public OrderInfo getPayInfo() { return payInfo; }

    public StorePurchaseData getPurchaseData() { return purchaseData; }
}
