/*
 * Reports one of three outcomes, typed by T on success; a failure carries only a message and no
 * code.
 */
package com.lanrato.riversdk.core.resupply.callback;

/**
 * Result of resending an undelivered purchase to the pay server.
 */
public interface ResupplyResultListener<T> {

    void onResupplySuccess(T data);

    void onResupplyFailure(String errorMessage);

    void onResupplyCancel();
}
