/*
 * Base type for one step of a purchase flow: each step has a tag, a cancelable flag, and a run
 * method that receives the previous step's data and an ActionCallback used to proceed. It also
 * holds the shared ways steps report to a PurchaseCallback: network errors go to onError with a
 * "[10001]" prefixed message, unknown errors to onFailure, and exceptions to onError with their
 * text in the response map. Helpers turn orders and purchases into the PRODUCT_ID, SDK_ORDER_ID
 * and CO_ORDER_ID keys reported to the caller.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc : 包含具体的动作，具体的方式执行和回调 <br>
 */
public abstract class PurchaseAction<T> {
    /**
     * 标识
     */
    public final String tag;
    /**
     * 是否可以被取消
     */
    public boolean cancelable = true;
    /**
     * The tag is also used when logging exceptions from exceptionCallback.
     */
    public PurchaseAction(String tag) {
        this.tag = tag;
    }

    /**
     * 标识是否可取消
     * @param cancelable
     */
    public void setActionCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * 执行的接口
     * @param actionCallback 控制传递下一步动作或者当前的回调
     * @param data 传递进来的数据
     */
    public abstract void run(ActionCallback actionCallback, T data);

    /**
     * The steps here cast it to ActionChain; proceed hands data on to the next step.
     */
    public interface ActionCallback {
        public void proceed(Object data);
        public void proceed(Object data, int current);
    }

    /**
     * 网络错误
     * @param context
     * @param callback
     */
    public static void netErrorCallback(Context context, PurchaseCallback callback) {
        // The short form uses code 10001 and an empty message, so the network error string
        // resource is shown.
        netErrorCallback(context, 10001, "", callback);
    }

    /**
     * 网络错误
     * @param context
     * @param errorCode 网络错误码
     * @param errorMsg 网络错误信息
     * @param callback
     */
    public static void netErrorCallback(Context context, int errorCode, String errorMsg, PurchaseCallback callback) {
        netErrorCallback(context, errorCode, errorMsg, null, callback);
    }

    /**
     * 网络错误
     */
    public static void netErrorCallback(Context context, Map<String, Object> response, PurchaseCallback callback) {

        netErrorCallback(context, 10001, "", response, callback);
    }

    /**
     * 网络错误
     */
    public static void netErrorCallback(Context context, int errorCode, String errorMsg, Map<String, Object> response, PurchaseCallback callback) {
        // A null response becomes an empty map, so onError always receives a map.
        if (response == null) {
            response = new HashMap<String, Object>(4);
        }
        // Code 20020 with message "timeout" gives onError(20020, "[10001]timeout", map); with an
        // empty message the text after the prefix is the r1_network_error string.
        callback.onError(errorCode, "[10001]" + (TextUtils.isEmpty(errorMsg) ?
                ResourceUtils.getString (context, "r1_network_error") : errorMsg), response);
    }

    /**
     * 未知的错误情况，除了异常以外的其他未知错误
     * @param errorCode
     * @param callback
     */
    public static void unKnownErrorCallback(int errorCode, PurchaseCallback callback) {
        // Reports onFailure with a fixed English message and needs no context.
        callback.onFailure(errorCode, "Error during purchase");
    }

    public void exceptionCallback(Context context, int errorCode, Exception e, PurchaseCallback callback) {
        exceptionCallback(context, errorCode, e, null, callback);
    }

    public void exceptionCallback(Context context, int errorCode, Exception e, Map<String, Object> response, PurchaseCallback callback) {
        // The exception is logged under this step's tag.
        LogHelper.exception(tag, e);
        // Without a context the fixed English text is used; with one, the r1_gp_purchase_error
        // string resource.
        String innerName = "Error during purchase";
        if (context != null) {
            innerName = ResourceUtils.getString(context, "r1_gp_purchase_error");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(e.toString());
        StackTraceElement[] traceElements = e.getStackTrace();
        // Only the first stack frame is kept, after a line separator, so the message is the
        // exception text plus the frame where it was thrown.
        if (traceElements.length >= 1) {
            sb.append(System.getProperty("line.separator"));
            sb.append(traceElements[0].toString());
        }

        if (response == null) {
            response = new HashMap<String, Object>(4);
        }
        // EXT_MSG replaces any entry of that key in a map passed by the caller, which is changed
        // in place.
        response.put("EXT_MSG", sb.toString());
        callback.onError(errorCode, innerName, response);
    }

    protected Map<String, Object> toOrderParams(OrderInfo orderInfo) {
        Map<String, Object> orderParams = new HashMap<String, Object>(8);
        // A null order gives an empty map rather than null.
        if(orderInfo!=null){
            orderParams.put("PRODUCT_ID", orderInfo.getProductId());
            orderParams.put("SDK_ORDER_ID", orderInfo.getSdkOrderId());
            // An order has no store order id, so CO_ORDER_ID is an empty string.
            orderParams.put("CO_ORDER_ID","");
        }

        return orderParams;
    }

    protected Map<String, Object> toPurchaseParams(StorePurchaseData purchase) {
        Map<String, Object> orderParams = new HashMap<String, Object>(8);
        if(purchase != null) {
            orderParams.put("PRODUCT_ID", purchase.getProductId());
            // The developer payload is reported as the SDK order id; InAppPurchaseAction fills it
            // with the SDK order id when the store leaves it empty.
            orderParams.put("SDK_ORDER_ID", purchase.getDeveloperPayload());
            orderParams.put("CO_ORDER_ID", purchase.getOrderId());
        }
        return orderParams;
    }

    /**
     * Same keys as toPurchaseParams but in a Bundle, the type onSuccess takes.
     */
    protected Bundle toPurchaseBundle(StorePurchaseData purchase) {
        Bundle orderParams = new Bundle();
        if(purchase != null){
            orderParams.putString("PRODUCT_ID", purchase.getProductId());
            orderParams.putString("SDK_ORDER_ID", purchase.getDeveloperPayload());
            orderParams.putString("CO_ORDER_ID", purchase.getOrderId());
        }
        return orderParams;
    }
}
