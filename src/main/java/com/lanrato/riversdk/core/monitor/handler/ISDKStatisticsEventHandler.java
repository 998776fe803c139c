/*
 * Statistics calls for play time, network and web load timings given as maps, registration by user
 * type, active day counts, the first purchase, and revenue reported through trackNDollars.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * 统计事件（custom_sdk_statistics及Firebase专用事件）
 */
public interface ISDKStatisticsEventHandler {

    void trackPlayTime();

    void trackNetWorkLoadTime(Map<String, Object> data);

    void trackWebLoadTime(Map<String, Object> data);

    void trackSDKRegister(UserType userType);

    void trackUserActiveDays(int days);

    void trackFirstPurchase(PurchaseInfo purchaseInfo);

    void trackNDollars(float revenue);
}
