/*
 * Success hands over a result of type T, while an error carries only a message and no code.
 */
package com.lanrato.riversdk.core.callback;

/**
 * 网络请求的回调
 */
public interface ResponseCallback<T> {

    void callbackSuccess(T result);

    void callbackError(String msg);
}
