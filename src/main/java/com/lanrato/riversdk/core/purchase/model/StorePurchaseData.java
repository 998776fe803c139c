/*
 * Store-neutral copy of one store purchase, filled by setters after the constructor fixes the
 * platform. It is Serializable so it can travel in serialized form, and its fields match the
 * store_purchase columns of the resupply database.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * A purchase as the store returned it. developerPayload carries the SDK order id.
 */
public class StorePurchaseData implements Serializable {
    /**
     * Fixed at 1 so serialized copies stay readable; changing it makes earlier serialized data
     * fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Has no setter, so the store of a purchase cannot change after creation.
     */
    private PlatformInfo.Platform platform;
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseTime;
    private String developerPayload;
    private String purchaseId;
    /**
     * Kept as the raw int from the store; its values are not interpreted here.
     */
    private int purchaseState;
    private String signature;
    /**
     * Kept as received, alongside the signature, so the exact original text remains available.
     */
    private String originPurchaseData;
    private String purchaseToken;
    /**
     * Time values are strings, with no format enforced here.
     */
    private String timestamp;

    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() { return platform; }

    public String getOrderId() { return orderId; }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getProductId() { return productId; }

    public void setProductId(String productId) { this.productId = productId; }

    public String getPurchaseTime() { return purchaseTime; }

    public void setPurchaseTime(String purchaseTime) { this.purchaseTime = purchaseTime; }

    public String getDeveloperPayload() { return developerPayload; }

    public void setDeveloperPayload(String developerPayload) { this.developerPayload = developerPayload; }

    public String getPurchaseId() { return purchaseId; }

    public void setPurchaseId(String purchaseId) { this.purchaseId = purchaseId; }

    public int getPurchaseState() { return purchaseState; }

    public void setPurchaseState(int purchaseState) { this.purchaseState = purchaseState; }

    public String getSignature() { return signature; }

    public void setSignature(String signature) { this.signature = signature; }

    public String getOriginPurchaseData() { return originPurchaseData; }

    public void setOriginPurchaseData(String originPurchaseData) { this.originPurchaseData = originPurchaseData; }

    public String getPurchaseToken() { return purchaseToken; }

    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
