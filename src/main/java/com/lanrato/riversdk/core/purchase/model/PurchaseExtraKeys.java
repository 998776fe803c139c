/*
 * Shared string keys for extra purchase data such as product and order ids and store purchase
 * data. Code that writes and reads the same extras must use these constants so the names match.
 */
package com.lanrato.riversdk.core.purchase.model;

public class PurchaseExtraKeys {

    public static final String KEY_PRODUCT_ID= "PRODUCT_ID";

    public static final String KEY_SDK_ORDER_ID= "SDK_ORDER_ID";

    public static final String KEY_CO_ORDER_ID= "CO_ORDER_ID";

    public static final String KEY_STORE_PURCHASE_DATA= "STORE_PURCHASE_DATA";

    public static final String KEY_PURCHASE_DATA_LIST= "PURCHSEDATA_LIST";

    public static final String KEY_EXT_MSG = "EXT_MSG";

}
