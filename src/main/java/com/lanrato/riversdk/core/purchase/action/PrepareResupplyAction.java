/*
 * Turns each purchase into a ResupplyPurchaseInfo for the resupply step: the config builds a
 * parameter map for it, the "url" entry is taken out of that map as the target, and a signature is
 * made by encrypting the app key joined with the purchase's developer payload. The results keep
 * the order of the purchases and go on through proceed; a null or empty list ends the step through
 * netErrorCallback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Desc : 准备数据给新补单模块 <br>
 */
@Deprecated
public class PrepareResupplyAction extends PurchaseAction<List<StorePurchaseData>> {
    public static final String TAG = "NewPrepareResupplyAction";

    @Override
    public void run(ActionCallback actionCallback, List<StorePurchaseData> data) {
        prepareResupply(actionCallback, data);
    }

    public PrepareResupplyAction(String tag) {
        super(tag);
    }

    /**
     * 准备上报补单的底层需要的参数
     * @param actionCallback
     * @param purchases
     */
    public void prepareResupply(final ActionCallback actionCallback, List<StorePurchaseData> purchases) {
        final ActionChain actionChain = (ActionChain) actionCallback;
        if (purchases == null || purchases.size() == 0) {
            LogHelper.e(TAG, "the purchases is empty!");
            netErrorCallback(actionChain.contextRef.get().getApplicationContext(), actionChain.callback);
            return;
        }

        // 为每笔购买记录构建补单信息
        List<ResupplyPurchaseInfo> resupplyPurchaseInfos = new ArrayList<ResupplyPurchaseInfo>();
        for (StorePurchaseData purchaseData : purchases) {
            Map<String, String> orderInfoParams = actionChain.config.buildParams(actionChain.contextRef.get().getApplicationContext(), actionChain.purchaseInfo, purchaseData);
            // remove both reads the url and drops it from the map, so it is not sent as a
            // parameter; a map without a url entry gives null.
            String url = orderInfoParams.remove("url");
            String developerPayload = purchaseData.getDeveloperPayload();
            // App key K and payload P are encrypted as the string "KP"; a null payload is appended
            // as the text "null".
            String signEncryptStr = EncryptUtil.encrypt(ActivityUtils.getAppKey() + developerPayload);
            ResupplyPurchaseInfo purchaseInfo = new ResupplyPurchaseInfo(url, signEncryptStr, orderInfoParams);
            resupplyPurchaseInfos.add(purchaseInfo);
        }
        actionChain.proceed(resupplyPurchaseInfos);
    }
}
