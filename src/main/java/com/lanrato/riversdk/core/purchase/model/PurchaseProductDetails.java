/*
 * Store-neutral product record for the purchase flow. The store is fixed at construction, the
 * other fields are filled by setters, and the store's raw JSON is kept beside the parsed values.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * A store product as the purchase flow sees it; jsonData keeps the store's own JSON.
 */
public class PurchaseProductDetails {
    /**
     * No setter exists, so the platform stays as constructed.
     */
    private PlatformInfo.Platform platform;
    private String itemType;
    private String productId;
    private String type;
    private String price;
    private String title;
    private String description;
    private String jsonData;
    private String currencyCode;
    /**
     * Price amounts are strings, so callers parse them before any arithmetic.
     */
    private String priceMicros;

    /**
     * A null platform is accepted and stored as given.
     */
    public PurchaseProductDetails(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public void setItemType(String itemType) { this.itemType = itemType; }

    public String getProductId() { return productId; }

    public void setProductId(String productId) { this.productId = productId; }

    public void setType(String type) { this.type = type; }

    public void setPrice(String price) { this.price = price; }

    public void setTitle(String title) { this.title = title; }

    public void setDescription(String description) { this.description = description; }

    public String getJsonData() { return jsonData; }

    public void setJsonData(String jsonData) { this.jsonData = jsonData; }

    public String getCurrencyCode() { return currencyCode; }

    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }

    public String getPriceMicros() { return priceMicros; }

    public void setPriceMicros(String priceMicros) { this.priceMicros = priceMicros; }
}
