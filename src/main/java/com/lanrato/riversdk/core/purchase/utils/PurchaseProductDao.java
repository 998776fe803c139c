/*
 * Keeps product details in two places: an in-memory map keyed by product id, and JSON strings in a
 * named SharedPreferences file under the same keys. cacheAll fills the map from a list, and
 * saveDetails writes both the file and the map. getCachedDetails reads only the map, while
 * loadDetails reads only the file and parses it with the shared Gson instance. loadDetails does
 * not put its result into the map, so getCachedDetails sees only what cacheAll or saveDetails
 * stored.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseProductDao {
    public static final String TAG = "PurchaseDao";
    public static final String prefFileName = "RIVERSDK_PURCHASE_INFO_FILE_NAME";
    /**
     * Shared by every caller; a later put with the same id replaces the earlier details.
     */
    public static final Map<String, PurchaseProductDetails> productCache = new HashMap<>();

    /**
     * Null or empty lists do nothing; each entry is stored under its own getProductId, so when the
     * list holds duplicate ids the last one wins.
     */
    public static synchronized void cacheAll(List<PurchaseProductDetails> products) {
        if (products == null || products.size() == 0) {
            return;
        }
        for (PurchaseProductDetails details : products) {
            productCache.put(details.getProductId(), details);
        }
    }

    public static PurchaseProductDetails getCachedDetails(String productId) {
        if (StringUtils.isEmpty(productId)) {
            return null;
        }

        return productCache.get(productId);
    }


    public static PurchaseProductDetails loadDetails(Context activity, String productId) {
        if (StringUtils.isEmpty(productId)) {
            return null;
        }

        // A missing key yields the empty default, which skips parsing and returns null.
        String detailsJson = SharedPrefUtils.getString(activity, prefFileName, productId, "");
        PurchaseProductDetails productDetails = null;
        if (StringUtils.isNotEmpty(detailsJson)) {
            Gson gson = GsonUtils.getGson();
            try {
                productDetails = gson.fromJson(detailsJson, PurchaseProductDetails.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getProductDetails parse json error!");
            }
        }
        return productDetails;
    }

    /**
     * Does nothing unless both the key and the details are present; the JSON goes to the file and
     * the same object goes to the map under goodsCode.
     */
    public static void saveDetails(Context context, String goodsCode, PurchaseProductDetails details) {
        if (StringUtils.isNotEmpty(goodsCode) && details != null) {
            Gson gson = GsonUtils.getGson();
            SharedPrefUtils.putString(context, prefFileName, goodsCode, gson.toJson(details));
            productCache.put(goodsCode, details);
        }
    }
}
