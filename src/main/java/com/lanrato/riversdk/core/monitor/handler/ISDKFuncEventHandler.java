/*
 * Tracking calls for SDK feature use: init and privacy display; login and bind, each both when
 * called and when the callback returns, keyed by a type string; purchase calls; server entry with
 * role data; share and invite status by social type; and user-center actions.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

/**
 * SDK功能调用事件（custom_sdk_func）
 */
public interface ISDKFuncEventHandler {

    void trackSDKInit();

    void trackShowPrivacy();

    void trackCallLogin(String type);

    void trackLoginCallback(String type);

    void trackCallBind(String type);

    void trackBindCallback(String type);

    void trackCallPurchase(PurchaseInfo purchaseInfo);

    void trackConcretePurchase(PurchaseInfo purchaseInfo, String type);

    void trackAddServer(RoleData roleData);

    void trackShare(SocialType socialType, String status);

    void trackInvite(SocialType socialType, String status);

    void trackUserCenter(String type);
}
