/*
 * Variant of the wrapper that passes codes through unchanged: there is no 10001 check and no chain
 * mapping, and a cancel reaches the wrapped callback as onCancel.
 */
package com.lanrato.riversdk.core.purchase.callback;

import com.lanrato.riversdk.core.purchase.action.ActionChain;

import java.util.Map;

/**
 * 把回调封装到对应的责任链里去
 */
@Deprecated
public class LegacyPurchaseCallback extends ActionCallbackWrapper {


  public LegacyPurchaseCallback(ActionChain actionChain, PurchaseCallback callback) {
    // Sets no action, so finishAction marks nothing unless the protected action field is assigned
    // later.
    super(actionChain, callback);
  }

  @Override
  public void onFailure(int statusCode, String msg) {
    finishAction(statusCode, msg, null);

    if (callback != null) {
      callback.onFailure(statusCode, msg);
    }
  }


  @Override
  public void onCancel() {
    finishAction(-1, "取消", null);
    if (callback != null) {
      callback.onCancel();
    }
  }

  @Override
  public void onSuccess(Object res) {
    if (callback != null) {
      callback.onSuccess(res);
    }
  }

  @Override
  public void onError(int code, String msg, Map params) {
    finishAction(code, msg, params);

    if (callback != null) {
      callback.onError(code, msg, params);
    }
  }
}
