// Stand-in for the Google Play Billing Library: a product, read from its Play JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject data;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.data = new JSONObject(json);
    }

    public String getSku() { return data.optString("productId"); }

    public String getType() { return data.optString("type"); }

    public String getPrice() { return data.optString("price"); }

    public String getTitle() { return data.optString("title"); }

    public String getDescription() { return data.optString("description"); }

    public String getOriginalJson() { return json; }

    public String getPriceCurrencyCode() { return data.optString("price_currency_code"); }

    public long getPriceAmountMicros() { return data.optLong("price_amount_micros"); }

    @Override
    public String toString() { return "SkuDetails: " + json; }
}
