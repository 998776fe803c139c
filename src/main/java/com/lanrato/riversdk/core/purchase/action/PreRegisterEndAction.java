/*
 * Picks one purchase from the list, gives it a locally made developer payload starting with
 * "PRE_REGISTER_", records an order with that id in ResupplyPlugin, and then passes the whole list
 * on. The order copies role, server, product and reward fields from the chain's purchase info. A
 * null list, or a list of two or more with no purchase for the current product, ends the step
 * through netErrorCallback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.control.ResupplyPlugin;

import java.util.List;

/**
 * Desc : 更新补单模块中的预注册订单信息 <br>
 */
public class PreRegisterEndAction extends PurchaseAction<List<StorePurchaseData>>{
    public static final String TAG = "PreRegisterEndAction";

    @Override
    public void run(ActionCallback actionCallback, List<StorePurchaseData> data) {
        preRegisterEnd(actionCallback, data);
    }

    public PreRegisterEndAction(String tag) {
        super(tag);
    }

    /**
     * 设置预注册订单号并更新补单模块
     * @param actionCallback
     * @param originalPurchases
     */
    public void preRegisterEnd(final ActionCallback actionCallback, List<StorePurchaseData> originalPurchases) {
        final ActionChain actionChain = (ActionChain) actionCallback;
        if (originalPurchases == null) {
            LogHelper.e(TAG, "the purchases is invalid!");
            netErrorCallback(actionChain.contextRef.get().getApplicationContext(), actionChain.callback);
            return;
        }

        // 本地生成的预注册订单号
        String developerPayload = null;
        StorePurchaseData currentPurchaseData = null;
        // 多笔记录时取与当前商品一致的记录
        if (originalPurchases.size() > 1) {
            for (StorePurchaseData purchase : originalPurchases) {
                if (purchase.getProductId().equals(actionChain.purchaseInfo.getProductId())) {
                    currentPurchaseData = purchase;
                    break;
                }
            }
        } else {
            currentPurchaseData = originalPurchases.get(0);
        }

        // Reached when no record in a multi-item list matches the current product.
        if (currentPurchaseData == null) {
            LogHelper.e(TAG, "the purchases is invalid!");
            netErrorCallback(actionChain.contextRef.get().getApplicationContext(), actionChain.callback);
            return;
        }

        LogHelper.w(TAG, "storePurchaseDatas = " + StringUtils.toLogString(originalPurchases));
        // The payload is "PRE_REGISTER_" plus the current milliseconds since the epoch, so two
        // calls in the same millisecond get the same value.
        developerPayload = "PRE_REGISTER_" + System.currentTimeMillis();
        currentPurchaseData.setDeveloperPayload(developerPayload);
        // The stored order carries the same id as the purchase's new payload, which ties the two
        // together.
        ResupplyPlugin.getInstance().updateOrderInfo(buildPreRegisterOrder(developerPayload, actionChain.purchaseInfo));
        // All purchases go on to the next step, not just the chosen one.
        actionChain.proceed(originalPurchases);
    }

    /**
     * Only the order id and the fields copied from purchaseInfo are set; other OrderInfo fields
     * keep their defaults.
     */
    private OrderInfo buildPreRegisterOrder(String developerPayload, PurchaseInfo purchaseInfo) {
        OrderInfo order = new OrderInfo();
        order.setSdkOrderId(developerPayload);
        order.setRoleId(purchaseInfo.getRoleId());
        order.setRoleName(purchaseInfo.getRoleName());
        order.setRoleLevel(purchaseInfo.getRoleLevel());
        order.setServerId(purchaseInfo.getServerId());
        order.setProductId(purchaseInfo.getProductId());
        order.setReward(purchaseInfo.isReward());
        return order;
    }


}
