/*
 * Integer result codes for purchase outcomes. There are three coarse outcomes (-1, 0, 1), then
 * numbered error codes: the 1000x codes cover parameters, initialization, login and network, and
 * the 2xxxx codes cover store, billing, product, purchase, consume, verify and order stages, per
 * their comments. PurchasePresenter passes a callback's resultCode through unchanged to
 * notifyError.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * 支付错误码
 */
public class PurchaseResultCode {

    /**
     * The coarse outcomes are separate from the five-digit detail codes, so code comparing against
     * these three will not match an error code such as 20030.
     */
    public static final int CODE_FAILURE = -1;

    public static final int CODE_CANCELLED = 0;

    public static final int CODE_SUCCESS = 1;


    // 普通
    public static final int ERROR_INVALID_PARAMS= 10000;      //参数校验不通过，如productID没填

    public static final int ERROR_NOT_INITIALIZED= 10001;     //SDK未初始化

    public static final int ERROR_NOT_LOGGED_IN= 10002;       //SDK未登录

    public static final int ERROR_NETWORK= 10003;             //网络异常


    public static final int ERROR_STORE_UNAVAILABLE= 20000; //三方商店不可用

    public static final int ERROR_SERVICE_DISCONNECTED= 20001; //服务异常

    public static final int ERROR_RECONNECT = 20009; //重连

    public static final int ERROR_BILLING_SETUP= 20010;       //BillingSetup异常

    public static final int ERROR_BILLING_UNAVAILABLE= 20011; //Billing不可用

    public static final int ERROR_PRODUCT_NOT_FOUND= 20020;   //没有找到商品信息

    public static final int ERROR_PRODUCT_UNAVAILABLE= 20021; //商品不可用

    public static final int ERROR_PURCHASE_FAILED= 20030;     //购买失败

    public static final int ERROR_PURCHASE_PENDING= 20031;    //购买处于pending中

    public static final int ERROR_CONSUME_FAILED= 20040;      //消耗失败

    public static final int ERROR_CONSUME_PENDING= 20041;     //消耗处于pending中

    public static final int ERROR_VERIFY_FAILED= 20050;       //凭证验证失败

    public static final int ERROR_VERIFY_PENDING= 20051;      //凭证验证处于pending中

    public static final int ERROR_ORDER_FAILED= 20060;        //订单失败

    public static final int ERROR_UNKNOWN= 20070;             //未知异常
}
