/*
 * Failure and error both carry a code and message; success also gets a code along with its result.
 */
package com.lanrato.riversdk.core.callback;

/**
 * 内部流程的结果回调：成功、失败（业务）、错误（网络等）
 */
public interface ResultCallback<T> {

    void onSuccess(int code, T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
