/*
 * Gathers what one purchase flow needs: target platform, product info, order and result listeners,
 * a store listener, pre and post steps, a silent flag and a Bundle of extra settings. Each
 * operation hands this whole object to the PurchaseManager singleton. Setters return this for
 * chaining, except setSilent, which returns void. The pre and post arrays hold a different type
 * from the action package with the same simple name, hence the fully qualified names. completed
 * starts false and only markCompleted changes it, to true.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * 支付参数
 */
public class PurchaseAction {
    public static final String TAG = "PurchaseAction";

    /**
     * 购买的平台
     */
    private PlatformInfo.Platform platform;
    /**
     * 商品信息
     */
    private PurchaseInfo purchaseInfo;
    /**
     * 下单监听
     */
    private PurchaseConfig listener;
    /**
     * 购买商品结果监听
     */
    private PurchaseCallback callback;
    /**
     * 第三方商店支付监听
     */
    private PurchaseListener storeConfig;
    /**
     * 前置流程
     */
    private com.lanrato.riversdk.core.purchase.action.PurchaseAction[] preActions;
    /**
     * 后置流程
     */
    private com.lanrato.riversdk.core.purchase.action.PurchaseAction[] postActions;

    /**
     * 是否静默执行
     */
    private boolean silent = false;

    /**
     * 支付流程是否结束
     */
    private boolean completed = false;

    /**
     * 一些私有的配置
     */
    private Bundle extras = new Bundle();


    public PurchaseAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseAction setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    public PurchaseConfig getListener() {
        return listener;
    }

    public PurchaseAction setListener(PurchaseConfig listener) {
        this.listener = listener;
        return this;
    }

    public PurchaseCallback getCallback() {
        return callback;
    }

    public PurchaseAction setCallback(PurchaseCallback callback) {
        this.callback = callback;
        return this;
    }

    public PurchaseListener getStoreConfig() {
        return storeConfig;
    }

    public PurchaseAction setStoreConfig(PurchaseListener config) {
        this.storeConfig = config;
        return this;
    }

    public com.lanrato.riversdk.core.purchase.action.PurchaseAction[] getPreActions() {
        return preActions;
    }

    /**
     * Varargs: calling with no arguments stores an empty array, an explicit null stores null, and
     * a passed array is stored by reference.
     */
    public PurchaseAction setPreActions(com.lanrato.riversdk.core.purchase.action.PurchaseAction... preActions) {
        this.preActions = preActions;
        return this;
    }

    public com.lanrato.riversdk.core.purchase.action.PurchaseAction[] getPostActions() {
        return postActions;
    }

    public PurchaseAction setPostActions(com.lanrato.riversdk.core.purchase.action.PurchaseAction... postActions) {
        this.postActions = postActions;
        return this;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Recreates the Bundle if null, then writes the key, replacing any earlier value under it;
     * getExtras returns this same Bundle, so edits made through it show up here.
     */
    public PurchaseAction putString(String key, String value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(key, value);

        return this;
    }

    public PurchaseAction putBoolean(String key, boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean(key, value);

        return this;
    }

    public PurchaseAction putInt(String key, int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(key, value);

        return this;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * 流程结束
     */
    public void markCompleted() {
        this.completed = true;
    }

    /**
     * 发起购买操作
     * @param activity
     */
    public void startPurchase(Activity activity) {
        // Each operation passes this object to PurchaseManager, so platform, listeners and extras
        // should be set before the call that needs them.
        PurchaseManager.getInstance().purchase(activity, this);
    }

    /**
     * 查询商店产品属性
     */
    public void queryProducts(Context context, int type, List<String> productIdList) {
        PurchaseManager.getInstance().queryProductList(context, type, productIdList, this);
    }

    /**
     * 购买三方商店的商品
     */
    public void buyProduct(Activity activity, StorePurchaseData purchaseData) {
        PurchaseManager.getInstance().purchaseWithStoreData(activity, purchaseData, this);
    }

    /**
     * 查询未处理的商品
     */
    @Deprecated
    public void queryPurchases(Context context) {
        // Routes to checkSpecificPurchase, whereas syncPurchases below routes to checkPurchases.
        PurchaseManager.getInstance().checkSpecificPurchase(context, this);
    }

    /**
     * 查询库存商品
     */
    public void syncPurchases(Context context) {
        PurchaseManager.getInstance().checkPurchases(context, this);
    }

    public void confirmPurchase(Context context) {
        PurchaseManager.getInstance().release(context, this);
    }

    /**
     * Passes the host activity's result arguments unchanged to PurchaseManager together with this
     * action.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PurchaseManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }
}
