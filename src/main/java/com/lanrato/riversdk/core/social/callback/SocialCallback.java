/*
 * Outcome of a social call; onError carries the same code and message as onFailure plus a map of
 * extra details.
 */
package com.lanrato.riversdk.core.social.callback;

import java.util.Map;

/**
 * Result of a social platform call.
 */
public interface SocialCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onCancel();

    void onError(int code, String msg, Map<String, Object> info);
}
