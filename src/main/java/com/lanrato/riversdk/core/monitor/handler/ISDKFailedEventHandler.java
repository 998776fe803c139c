/*
 * Declares trackers for failed SDK flows: login, role creation, joining a server, purchase and web
 * loading. Most take the context of the failure together with an int error code and a message.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

public interface ISDKFailedEventHandler {
    //******************************流程失败事件*************************
    /**
     * 登录失败
     * */
    void trackLoginFailed(UserType loginType, int code, String message);

    /**
     * 创角失败
     * */
    void trackRegisterFailed(int code, String message);

    /**
     * 上服失败
     * */
    void trackAddServerFailed(RoleData roleData, int code, String message);


    /**
     * 支付失败
     * */
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platformInfo, int code, String message);

    /**
     * Overload of the purchase-failure tracker that takes a free-form map of extra data instead of
     * a code and message.
     */
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platformInfo, Map<String,Object> extraData);

    /**
     * web加载失败
     */
    void trackWebLoadError(String error_code,String reason,int code);
}
