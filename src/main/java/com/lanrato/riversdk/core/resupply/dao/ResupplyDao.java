/*
 * Stores purchase records in a local SQLite database through ResupplyDbHelper, using two tables:
 * order records from the purchase flow and purchase data returned by the store. Each write runs
 * inside a transaction that is committed only when setTransactionSuccessful is reached, so a
 * failing SQL statement is logged and rolled back by endTransaction instead of reaching the
 * caller. Reads select columns in a fixed order and copy them by index into OrderInfo or
 * StorePurchaseData, and return an empty object or list when nothing matches or the query fails.
 * matchOrder links a store purchase back to an order by product id and time; store rows are
 * updated by order id and deleted by developer payload.
 */
package com.lanrato.riversdk.core.resupply.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.List;

@RiverLogger
public class ResupplyDao {

    private static final String TAG = "ResupplyDao";

    /**
     * Static, so every instance shares one helper, and each constructor call replaces it with a
     * new one.
     */
    private static ResupplyDbHelper dbHelper;

    public ResupplyDao(Context context) {
        // The helper gets the application context rather than the caller's context.
        dbHelper = new ResupplyDbHelper(context.getApplicationContext());
    }

    /* 对orderinfo的数据库操作 */

    /**
     * 新增一条订单记录，没有时间戳时使用当前时间
     */
    public void insertOrder(OrderInfo info) {
        LogHelper.d(TAG, "insertOrderInfo info=" + info);
        // Changes the caller's object: a null or empty timestamp becomes the current epoch
        // milliseconds as a string, and that value is what gets stored.
        if (TextUtils.isEmpty(info.getTimestamp())) {
            info.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The column list and the bind array below must stay in the same order; there are 13
            // placeholders for 13 values.
            String sql = "insert into " + ResupplyDbHelper.ORDER_TABLE_NAME
                    + "(UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, " +
                    "PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new Object[]{info.getUid(), info.getLoginAccount(), info.getRoleId(),
                    info.getRoleName(), info.getRoleLevel(), info.getServerId(), info.getCpOrderId(),
                    info.getRemark(), info.getPurchaseType(), info.getProductId(), info.getOrderId(),
                    info.getTimestamp(), info.getExt()});
            // If this call is not reached, endTransaction rolls the insert back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除一条订单记录
     *
     * @param orderId 订单号
     */
    public void deleteOrder(String orderId) {
        LogHelper.d(TAG, "delOrderInfo orderId=" + orderId);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every row with this order id; a missing id deletes nothing and is not an
            // error.
            String whereClause = " ORDER_ID = ?";
            db.delete(ResupplyDbHelper.ORDER_TABLE_NAME, whereClause, new String[]{orderId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询一条订单记录
     *
     * @param orderId 订单号
     * @return 查到的订单，查不到时为空的订单对象
     */
    public OrderInfo queryOrder(String orderId) {
        LogHelper.d(TAG, "getOrderInfo orderId=" + orderId);

        // Returned even when nothing matches or the query fails, with its fields left at
        // OrderInfo's defaults, so callers check its fields rather than null.
        OrderInfo info = new OrderInfo();
        Cursor cursor = null;
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, " +
                    "PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT from " + ResupplyDbHelper.ORDER_TABLE_NAME
                    + " where ORDER_ID = ?";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{orderId});
            // Only one row is read; with no order by clause, which one is undefined when ORDER_ID
            // repeats.
            if (cursor.moveToNext()) {
                info.setUid(cursor.getString(0));
                info.setLoginAccount(cursor.getString(1));
                info.setRoleId(cursor.getString(2));
                info.setRoleName(cursor.getString(3));
                info.setRoleLevel(cursor.getString(4));
                info.setServerId(cursor.getString(5));
                info.setCpOrderId(cursor.getString(6));
                info.setRemark(cursor.getString(7));
                // Indexes follow the select list above; PURCHASE_TYPE is read as an int and every
                // other column as a string.
                info.setPurchaseType(cursor.getInt(8));
                info.setProductId(cursor.getString(9));
                info.setOrderId(cursor.getString(10));
                info.setTimestamp(cursor.getString(11));
                info.setExt(cursor.getString(12));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released after both success and error.
            if (cursor != null)
                cursor.close();
        }
        return info;
    }

    /**
     * 按商品id匹配支付时间之前最近的一条订单
     *
     * @param productId 商品id
     * @param purchaseTimestamp 支付时间
     * @return 匹配到的订单，匹配不到时为空的订单对象
     */
    public OrderInfo matchOrder(String productId, String purchaseTimestamp) {
        LogHelper.d(TAG, "matchOrderInfo productId=" + productId + " purchaseTimestamp=" + purchaseTimestamp);

        OrderInfo info = new OrderInfo();
        Cursor cursor = null;
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, " +
                    "PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT from " + ResupplyDbHelper.ORDER_TABLE_NAME
                    + " where PRODUCT_ID = ? and TIMESTAMP <= ? order by TIMESTAMP desc";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{productId, purchaseTimestamp});
            String uid = null;
            // Only the first row, the latest qualifying order, is used; older orders for the same
            // product are ignored.
            if (cursor.moveToNext()) {
                uid = cursor.getString(0);
                info.setUid(uid);
                info.setLoginAccount(cursor.getString(1));
                info.setRoleId(cursor.getString(2));
                info.setRoleName(cursor.getString(3));
                info.setRoleLevel(cursor.getString(4));
                info.setServerId(cursor.getString(5));
                info.setCpOrderId(cursor.getString(6));
                info.setRemark(cursor.getString(7));
                info.setPurchaseType(cursor.getInt(8));
                info.setProductId(cursor.getString(9));
                info.setOrderId(cursor.getString(10));
                info.setTimestamp(cursor.getString(11));
                info.setExt(cursor.getString(12));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "matchOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return info;
    }

    /**
     * Reads the whole order table with no filter or ordering; on an error it returns the rows read
     * before the failure, possibly none.
     */
    public List<OrderInfo> queryAllOrders() {
        LogHelper.d(TAG, "getAllOrderInfo");

        List<OrderInfo> list = new ArrayList<OrderInfo>();
        Cursor cursor = null;
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, " +
                    "PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT from " + ResupplyDbHelper.ORDER_TABLE_NAME;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Null selection args because this query has no placeholders.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // A new object for each row so that every list entry is distinct.
                OrderInfo info = new OrderInfo();
                info.setUid(cursor.getString(0));
                info.setLoginAccount(cursor.getString(1));
                info.setRoleId(cursor.getString(2));
                info.setRoleName(cursor.getString(3));
                info.setRoleLevel(cursor.getString(4));
                info.setServerId(cursor.getString(5));
                info.setCpOrderId(cursor.getString(6));
                info.setRemark(cursor.getString(7));
                info.setPurchaseType(cursor.getInt(8));
                info.setProductId(cursor.getString(9));
                info.setOrderId(cursor.getString(10));
                info.setTimestamp(cursor.getString(11));
                info.setExt(cursor.getString(12));

                list.add(info);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /* 对storePurchaseData的数据库操作 */

    /**
     * 新增一条商店订单记录
     */
    public void insertStorePurchase(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "insertStorePurchaseData storePurchaseData=" + storePurchaseData);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "insert into " + ResupplyDbHelper.STORE_PURCHASE_TABLE_NAME
                    + "(PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, PURCHASE_ID, " +
                    "PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // PLATFORM is stored as the enum's text so queryAllStorePurchases can turn it back
            // with Platform.valueOf; the 12 values follow the column list order.
            db.execSQL(sql, new Object[]{storePurchaseData.getPlatform().toString(), storePurchaseData.getOrderId(),
                    storePurchaseData.getPackageName(), storePurchaseData.getProductId(), storePurchaseData.getPurchaseTime(),
                    storePurchaseData.getDeveloperPayload(), storePurchaseData.getPurchaseId(),
                    storePurchaseData.getPurchaseState(), storePurchaseData.getSignature(),
                    storePurchaseData.getOriginPurchaseData(), storePurchaseData.getPurchaseToken(),
                    storePurchaseData.getTimestamp()});
            // Same commit rule as insertOrder: without this line the insert is rolled back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新商店订单的developerPayload
     */
    public void updateDeveloperPayload(String orderId, String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayload orderId=" + orderId + " developerPayload=" + developerPayload);

        // Changes every store row with this order id, and no match changes nothing; the bind array
        // holds the payload first and the order id second, matching the two placeholders.
        String sql = "update " + ResupplyDbHelper.STORE_PURCHASE_TABLE_NAME + " set DEVELOPER_PAYLOAD  = ? where ORDER_ID =?";
        Object[] bindArgs = new Object[]{developerPayload, orderId};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayload error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查询全部商店订单记录
     */
    public List<StorePurchaseData> queryAllStorePurchases() {
        LogHelper.d(TAG, "getAllStorePurchaseData");

        // Empty when the table has no rows or the first row fails.
        List<StorePurchaseData> list = new ArrayList<StorePurchaseData>();
        Cursor cursor = null;
        try {
            String sql = "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, " +
                    "PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP from "
                    + ResupplyDbHelper.STORE_PURCHASE_TABLE_NAME;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // The stored PLATFORM text must name a Platform constant; otherwise valueOf throws
                // IllegalArgumentException, which the catch below logs, ending the loop with the
                // rows built so far.
                StorePurchaseData storePurchaseData = new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                storePurchaseData.setOrderId(cursor.getString(1));
                storePurchaseData.setPackageName(cursor.getString(2));
                storePurchaseData.setProductId(cursor.getString(3));
                storePurchaseData.setPurchaseTime(cursor.getString(4));
                storePurchaseData.setDeveloperPayload(cursor.getString(5));
                storePurchaseData.setPurchaseId(cursor.getString(6));
                // PURCHASE_STATE is the only int column here; every index follows the select list.
                storePurchaseData.setPurchaseState(cursor.getInt(7));
                storePurchaseData.setSignature(cursor.getString(8));
                storePurchaseData.setOriginPurchaseData(cursor.getString(9));
                storePurchaseData.setPurchaseToken(cursor.getString(10));
                storePurchaseData.setTimestamp(cursor.getString(11));
                list.add(storePurchaseData);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 按developerPayload删除商店订单记录
     */
    public void deleteStorePurchase(String developerPayload) {
        LogHelper.d(TAG, "delStorePurchaseData developerPayload=" + developerPayload);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes every store row carrying this payload, which may be more than one; no match
            // deletes nothing.
            String whereClause = " DEVELOPER_PAYLOAD = ?";
            db.delete(ResupplyDbHelper.STORE_PURCHASE_TABLE_NAME, whereClause, new String[]{developerPayload});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }
}
