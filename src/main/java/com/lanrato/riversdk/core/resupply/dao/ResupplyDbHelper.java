/*
 * Creates the SQLite schema that keeps purchase state across restarts. onCreate runs only when
 * riversdk_resupply.db is first created, at version 1.
 */
package com.lanrato.riversdk.core.resupply.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Resupply database: the orders opened on the pay server and the store purchases not yet delivered.
 */
public class ResupplyDbHelper extends SQLiteOpenHelper {

    public static final String ORDER_TABLE_NAME = "order_info";
    public static final String STORE_PURCHASE_TABLE_NAME = "store_purchase";

    public ResupplyDbHelper(Context context) {
        super(context, "riversdk_resupply.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns mirror OrderInfo: UID is the user id and ORDER_ID the SDK order id, while
        // session id and reward are not stored.
        db.execSQL("create table " + ORDER_TABLE_NAME + " (UID text, LOGIN_ACCOUNT text, ROLE_ID text, "
                + "ROLE_NAME text, ROLE_LEVEL text, SERVER_ID text, CP_ORDER_ID text, REMARK text, "
                + "PURCHASE_TYPE integer, PRODUCT_ID text, ORDER_ID text, TIMESTAMP text, EXT text)");
        // Columns mirror StorePurchaseData, with PLATFORM as text. No key links a row to an order,
        // so matching must use the stored ids.
        db.execSQL("create table " + STORE_PURCHASE_TABLE_NAME + " (PLATFORM text, ORDER_ID text, "
                + "PACKAGE_NAME text, PRODUCT_ID text, PURCHASE_TIME text, DEVELOPER_PAYLOAD text, "
                + "PURCHASE_ID text, PURCHASE_STATE integer, SIGNATURE text, ORIGIN_PURCHASE_DATA text, "
                + "PURCHASE_TOKEN text, TIMESTAMP text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
