/*
 * Component contract for failure analytics. The three methods share the context, step position,
 * firstStatus, error text and current store, and differ only in what describes the purchase: a
 * PurchaseInfo, a StorePurchaseData or a free string map.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * Reports purchase failures for analysis; position is the failing step's code.
 */
public interface PurchaseAnalyzeHandler extends ComponentHandler {

    void reportPurchase(Context context, int position, int firstStatus, String errorInfo,
                        PlatformInfo.Platform currentStore, PurchaseInfo purchaseInfo);

    void reportStorePurchase(Context context, int position, int firstStatus, String errorInfo,
                             PlatformInfo.Platform currentStore, StorePurchaseData storePurchaseData);

    /**
     * Used when neither purchase object is at hand; extraMap supplies the details instead.
     */
    void reportPurchaseEvent(Context context, int position, int firstStatus, String errorInfo,
                             PlatformInfo.Platform currentStore, Map<String, String> extraMap);
}
