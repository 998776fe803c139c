/*
 * Generic result channel for one purchase step, typed by the step's success value, such as
 * OrderInfo or DeliverResult.
 */
package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * Result of one purchase step: success, a failure reported by the store or server, a cancel, or an
 * error (network or exception) with extra values.
 */
public interface PurchaseCallback<T> {

    void onSuccess(T data);

    void onFailure(int code, String msg);

    void onCancel();

    void onError(int code, String msg, Map<String, Object> extras);
}
