/*
 * Records purchase failures for the two supported stores. Each report call maps the store to an
 * event type and gathers purchase, account and game fields into a map. It then saves that map to
 * the Firebase database through DBHelper and sends a JSON summary through PurchaseReporter.
 * reportPurchase and reportStorePurchase first build a RequestEntity from a Bundle of order
 * fields, while reportPurchaseEvent passes the caller's map straight through; all three end in
 * sendFailureReport. The class is routed under group "core", path "/analyze/purchase", and keeps
 * the first-purchase flag through its PurchaseDao.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付错误打点处理：将错误信息保存到数据库并上报
 */
@RiverRoute(group = "core", path = "/analyze/purchase")
public class PurchaseAnalyzeHandlerImpl implements PurchaseAnalyzeHandler {

    /**
     * Event-type strings chosen from the PlatformInfo store in the report methods and passed to
     * PurchaseReporter as the report type.
     */
    public static final String PLATFORM_GOOGLE_PLAY = "googlePlay";
    public static final String PLATFORM_ONE_STORE = "oneStore";

    private static final String TAG = "PurchaseAnalyzeHandlerImpl";

    /**
     * Created in the constructor; backs the first-purchase flag kept in shared preferences.
     */
    private PurchaseDao purchaseDao = null;

    public PurchaseAnalyzeHandlerImpl() {
        purchaseDao = new PurchaseDao();
    }

    @Override
    public String getName() {
        return "PurchaseAnalyzeHandler";
    }

    @Override
    public void init(Context context) {  }

    // ------------------------------- 接口实现 begin -------------------------------

    public void markFirstPurchaseDone(Context context) {

        // The flag is cleared only while it is still set. PurchaseDao treats an unset flag as
        // true, so the first call on a fresh install writes false and later calls write nothing.
        boolean isFirstPurchase = false;
        if (purchaseDao != null) {
            isFirstPurchase = purchaseDao.isFirstPurchase(context);
        }

        if (isFirstPurchase && purchaseDao != null) {
            purchaseDao.setFirstPurchase(context, false);
        }
    }

    @Override
    public void reportPurchase(Context context, int position, int firstStatus, String errorInfo,
                               PlatformInfo.Platform currentStore, PurchaseInfo purchaseInfo) {

        // Only GOOGLEPLAY and ONESTORE produce a report; any other store, including null, makes
        // the call a no-op.
        if (currentStore == PlatformInfo.Platform.GOOGLEPLAY) {
            sendPurchaseInfo(context, position, errorInfo, PLATFORM_GOOGLE_PLAY, purchaseInfo);
        } else if (currentStore == PlatformInfo.Platform.ONESTORE) {
            sendPurchaseInfo(context, position, errorInfo, PLATFORM_ONE_STORE, purchaseInfo);
        }
    }

    @Override
    public void reportStorePurchase(Context context, int position, int firstStatus, String errorInfo,
                                    PlatformInfo.Platform currentStore, StorePurchaseData storePurchaseData) {

        if (currentStore == PlatformInfo.Platform.GOOGLEPLAY) {
            sendStorePurchase(context, position, errorInfo, PLATFORM_GOOGLE_PLAY, storePurchaseData);
        } else if (currentStore == PlatformInfo.Platform.ONESTORE) {
            sendStorePurchase(context, position, errorInfo, PLATFORM_ONE_STORE, storePurchaseData);
        }
    }

    @Override
    public void reportPurchaseEvent(Context context, int position, int firstStatus, String errorInfo,
                                    PlatformInfo.Platform currentStore, Map<String, String> extraMap) {

        if (currentStore == PlatformInfo.Platform.GOOGLEPLAY) {
            sendFailureReport(context, position, errorInfo, PLATFORM_GOOGLE_PLAY, extraMap);
        } else if (currentStore == PlatformInfo.Platform.ONESTORE) {
            sendFailureReport(context, position, errorInfo, PLATFORM_ONE_STORE, extraMap);
        }

    }
    // ------------------------------- 接口实现 end -------------------------------

    // ------------------------------- private 方法 begin -------------------------------
    /**
     * 记录支付信息
     * @param context Context
     * @param position code位置标记
     * @param errorInfo 具体错误信息
     * @param eventKe 事件关键字
     * @param purchaseInfo 支付信息，可为null
     */
    private void sendPurchaseInfo(Context context, int position, String errorInfo, String eventKe, PurchaseInfo purchaseInfo) {
        // Account and game values are read from the user and SDK singletons on each report, so
        // they reflect the state at the moment of the failure.
        String accountId = UserInformation.getInstance().getLoginAccount();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        Bundle bundle = new Bundle();
        // With a null purchaseInfo only the account and game fields go into the report.
        if (purchaseInfo != null) {
            bundle.putString("productId", purchaseInfo.getProductId());
            bundle.putString("serverId", purchaseInfo.getServerId());
            bundle.putString("roleId", purchaseInfo.getRoleId());
            bundle.putString("roleName", purchaseInfo.getRoleName());
            bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            bundle.putString("remark", purchaseInfo.getRemark());
            bundle.putString("serverId", purchaseInfo.getServerId());
        }

        bundle.putString("loginAccount", accountId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        // sendFailureReport receives this RequestEntity as its report map and adds "msg" to it.
        RequestEntity entity = new RequestEntity(bundle);
        sendFailureReport(context, position, errorInfo, eventKe, entity);
    }

    private void sendStorePurchase(Context context, int position, String errorInfo, String eventKe,
                                   StorePurchaseData purchaseData) {
        String userId = UserInformation.getInstance().getUserId();
        String accountId= UserInformation.getInstance().getLoginAccount();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode= SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        Bundle bundle = new Bundle();
        if(purchaseData != null){
            bundle.putString("productId", purchaseData.getProductId());
            bundle.putString("purchaseData", purchaseData.getOriginPurchaseData());
            bundle.putString("dataSignature", purchaseData.getSignature());
            // The developer payload is reported under the "orderId" field.
            bundle.putString("orderId", purchaseData.getDeveloperPayload());
        }
        bundle.putString("loginAccount", accountId);
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        RequestEntity entity = new RequestEntity(bundle);
        sendFailureReport(context, position, errorInfo, eventKe, entity);
    }


    private void sendFailureReport(Context context, int position, String msg, String type, Map<String, String> reportMap) {
        LogHelper.i(TAG, "report eventKey=" + type + " flag=" + position + " msg=" + msg);
        // reportPurchaseEvent passes the caller's map as is, so a null extraMap ends here with a
        // warning and nothing is saved or sent.
        if (null == reportMap) {
            LogHelper.w(TAG, "report eventKey=" + type + " flag=" + position + " reportMap is null！");
            return;
        }

        // 获取上报信息
        String userId = UserInformation.getInstance().getUserId();
        // The database key joins position, user id and a time string with dashes; with position 3
        // and user id "u7" it reads "3-u7-" followed by the time string. Because DBHelper
        // overwrites, two reports with the same position, user and time string land on the same
        // node.
        String stringForKey = position + "-" + userId + "-"+(ActivityUtils.getTimeString());
        String messageKey = position + " fail msg=" + msg;
        // The caller's map is modified in place. "msg" is added before the map is saved, so the
        // stored record and the JSON report carry the same message.
        reportMap.put("msg", messageKey);
        // 数据库保存信息
        DBHelper.getInstance().saveMap(context, stringForKey, reportMap);
        // 上报错误信息
        JSONObject jsonObject = new JSONObject();
        // org.json's put with a null value leaves the key out, so fields absent from the map are
        // simply missing from the JSON.
        try {
            jsonObject.put("msg", messageKey);
            jsonObject.put("errorCode", position);
            jsonObject.put("userId", userId);
            jsonObject.put("gameId", reportMap.get("gameId"));
            jsonObject.put("gameCode", reportMap.get("gameCode"));
            jsonObject.put("packageName", reportMap.get("packageName"));
            jsonObject.put("loginAccount", reportMap.get("loginAccount"));
            if (reportMap.containsKey("purchaseData")) {
                jsonObject.put("purchaseData", reportMap.get("purchaseData"));
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the report is still sent with the fields added
            // before it.
            e.printStackTrace();
        }
        // The store string chosen by the report method becomes the report type.
        PurchaseReporter.report(context, type, jsonObject.toString());
    }


    // ------------------------------- private 方法 end -------------------------------
}
