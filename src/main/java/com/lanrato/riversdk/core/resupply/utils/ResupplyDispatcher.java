/*
 * Static wrappers over ResupplyDao for pending orders and store purchases. Each method checks its
 * arguments and skips the DAO call when the DAO or a needed key is missing; the post variants hand
 * the insert or delete to ThreadHelper.enqueue, and the rest call the DAO on the current thread.
 */
package com.lanrato.riversdk.core.resupply.utils;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;

public class ResupplyDispatcher {

    public static void postAddToQueue(final ResupplyDao dao, final OrderInfo order) {
        // Returns at once; the insert happens later on the ThreadHelper queue, so a query made
        // right after may not see the order yet.
        ThreadHelper.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                addToQueue(dao, order);
            }
        });
    }

    public static void addToQueue(ResupplyDao dao, OrderInfo order) {
        if (dao != null && order != null) {
            dao.insertOrder(order);
        }
    }

    public static void postRemoveByKey(final ResupplyDao dao, final String key) {
        ThreadHelper.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                removeByKey(dao, key);
            }
        });
    }

    public static void removeByKey(ResupplyDao dao, String key) {
        if (dao != null && !TextUtils.isEmpty(key)) {
            dao.deleteOrder(key);
        }
    }

    /**
     * 从队列中获取一个task
     *
     * @param dao
     */
    public static OrderInfo getTaskByKey(ResupplyDao dao, String key) {
        // Starts with an empty OrderInfo, so bad input returns a blank object instead of null,
        // unlike findTask; with valid input the DAO's result is returned as it is.
        OrderInfo result = new OrderInfo();

        if (dao != null && !TextUtils.isEmpty(key)) {
            result = dao.queryOrder(key);
        }

        return result;
    }

    public static OrderInfo findTask(ResupplyDao dao, String developerPayload, String orderId) {
        // Both the payload and the order ID must be non-empty; otherwise null comes back and no
        // query is made.
        if (dao != null && !TextUtils.isEmpty(developerPayload) && !TextUtils.isEmpty(orderId)) {
            return dao.matchOrder(developerPayload, orderId);
        }
        return null;
    }

    public static void addPurchase(ResupplyDao dao, StorePurchaseData purchase) {
        if (dao != null && purchase != null) {
            dao.insertStorePurchase(purchase);
        }
    }

    public static void confirmPurchase(ResupplyDao dao, StorePurchaseData purchase) {
        if (dao != null && purchase != null) {
            // Writes the purchase's developer payload against its order ID.
            dao.updateDeveloperPayload(purchase.getOrderId(), purchase.getDeveloperPayload());
        }
    }

    public static void removeTask(ResupplyDao dao, String developerPayload) {
        // Only the DAO is checked; developerPayload goes to the DAO as given, even when it is
        // empty or null.
        if (dao != null) {
            dao.deleteStorePurchase(developerPayload);
        }
    }
}
