/*
 * Callback for one third-party authorization: a success brings a result of type T, failure and
 * error bring a code and message, and error also brings an info map.
 */
package com.lanrato.riversdk.core.auth.callback;

import java.util.Map;

/**
 * Result of a third-party authorization.
 */
public interface AuthCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onCancel();

    void onError(int code, String msg, Map<String, Object> info);
}
