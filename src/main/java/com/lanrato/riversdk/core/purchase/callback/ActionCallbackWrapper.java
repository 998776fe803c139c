/*
 * Wraps a PurchaseCallback so each outcome first closes the current purchase action and, for
 * failures, changes the code to match the chain step that was running. onFailure and onError take
 * the same path. Each checks whether the message contains the text 10001, maps the code through
 * resolveErrorCode using the last action the chain reached, marks the action completed, and then
 * forwards the new code. onCancel is forwarded as an onError call with -1, and onSuccess only
 * marks the action and passes the result through. The wrapped callback, the action and the chain
 * may each be null and are checked before use.
 */
package com.lanrato.riversdk.core.purchase.callback;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ClassLoaderUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 把回调封装到对应的责任链里去，实现回调能直接定位到行为
 */
public class ActionCallbackWrapper implements PurchaseCallback {

  /**
   * Read only in resolveErrorCode, through its index and actions list.
   */
  protected ActionChain actionChain;
  protected PurchaseCallback callback;
  /**
   * Marked completed on every outcome; stays null when built with the two-argument constructor.
   */
  protected PurchaseAction action;

  public ActionCallbackWrapper(PurchaseAction action, ActionChain actionChain, PurchaseCallback callback) {
    this.action = action;
    this.actionChain = actionChain;
    this.callback = callback;
  }

  public ActionCallbackWrapper(ActionChain actionChain, PurchaseCallback callback) {
    this.actionChain = actionChain;
    this.callback = callback;
  }

  @Override
  public void onFailure(int statusCode, String msg) {
    // The flag only records whether msg contains the text 10001. It becomes the isNetErr argument,
    // which changes the result only for GetOrderIdAction and DeliverAction steps. A null msg
    // counts as not containing it.
    int flag = -1;
    if (msg != null) {
      flag = msg.contains(String.valueOf(10001)) ? -2 : -1;
    }

    int code = resolveErrorCode(statusCode, flag != -1);
    // The action is closed before the wrapped callback hears of the failure, so any work the
    // callback triggers sees a completed action.
    finishAction(code, msg, null);

    if (callback != null) {
      callback.onFailure(code, msg);
    }
  }


  @Override
  public void onCancel() {
    // Resolves -1 against the chain with isNetErr false, so a cancel during ConsumeAction becomes
    // 20040, while a cancel outside a listed step stays -1.
    int code = resolveErrorCode(-1, false);
    finishAction(code, "取消", null);
    if (callback != null) {
      Map<String, Object> params = new HashMap<>();
      // The wrapped callback gets the cancel through onError with code -1; the step-specific code
      // travels only in params under EXT_MSG.
      params.put("EXT_MSG", code);
      callback.onError(-1, "Recharge canceled", params);
    }
  }

  @Override
  public void onSuccess(Object res) {
    if (action != null) {
      action.markCompleted();
    }

    if (callback != null) {
      callback.onSuccess(res);
    }
  }

  @Override
  public void onError(int code, String msg, Map params) {
    int flag = -1;
    if (msg != null) {
      flag = msg.contains(String.valueOf(10001)) ? -2 : -1;
    }

    // Same 10001 check and code mapping as onFailure, but params are passed on to finishAction and
    // to the wrapped callback.
    code = resolveErrorCode(code, flag != -1);
    finishAction(code, msg, params);

    if (callback != null) {
      callback.onError(code, msg, params);
    }
  }

  /**
   * Maps a failure code to a per-step code taken from the action just before actionChain.index,
   * which is the last one the chain reached. Example: with index 3, actions[2].tag
   * GetOrderIdAction and isNetErr true, the result is 20020; with isNetErr false it is 20021. With
   * no chain, an index of 0, or a tag not listed, the incoming code is returned unchanged.
   */
  private int resolveErrorCode(int code, boolean isNetErr) {
    if (actionChain != null) {
      if (actionChain.index > 0) {
        int actionErrCode = -1;
        // This is the action package's PurchaseAction, a different type from the action field.
        com.lanrato.riversdk.core.purchase.action.PurchaseAction lastAction = actionChain.actions.get(actionChain.index - 1);
        String tag = lastAction.tag;
        int type = -1;
        switch (tag) {
          case "InitAction": {
            type=0;
            break;
          }
          case "SubsInitAction": {

            type=1;
            break;
          }
          case "QueryAction":
            type=2;
            break;
          case "SubsQueryAction":
            type=3;
            break;
          case "GetOrderIdAction":
            type=4;
            break;
          case "InAppPurchaseAction":
            type=5;
            break;
          case "SubsPurchaseAction":
            type=6;
            break;
          case "ConsumeAction":
            type=7;
            break;

          case "ReConsumeAction":
            type=8;
            break;

          case "DeliverAction":
            type=9;
            break;



          default:

        }

        // Paired steps share a code: InitAction and SubsInitAction give 20000, the two query steps
        // give 20010, and the two purchase steps give 20030.
        switch (type) {
          case 0:
          case 1:
            actionErrCode = 20000;
            break;
          case 2:
          case 3:
            actionErrCode = 20010;
            break;
          case 4:
            actionErrCode = isNetErr ? 20020 : 20021;
            break;
          case 5:
          case 6:
            actionErrCode = 20030;
            break;
          case 7:
            actionErrCode = 20040;
            break;
          case 8:
            actionErrCode = 20041;
            break;

          case 9:
            actionErrCode = isNetErr ? 20050 :
                20051;
            break;
          default:
            actionErrCode = code;
            break;
        }

        return actionErrCode;
      }
    }

    return code;
  }

  /**
   * The code, msg and params arguments are not read here; the only effect is marking the action
   * completed when one is set.
   */
  protected void finishAction(int code, String msg, Map params) {


    if (action != null) {
      action.markCompleted();
    }
  }

  @Deprecated
  private String appendExtMsg(String msg, Map extras) {
    if (extras != null) {
      if (extras.containsKey("ext_msg")) {
        Object extMsgObj = extras.get("ext_msg");
        String extMsg = extMsgObj == null ? "" : extMsgObj.toString();
        if (!TextUtils.isEmpty(extMsg)) {
          if(!extMsg.equals(msg)) {
            msg = msg+"-"+extMsg;
          }

        }
      }
    }

    return msg;
  }

  @Deprecated
  private final void reportPurchaseFailed(PurchaseInfo purchaseInfo,
      PlatformInfo.Platform platform, int code, String reason) {
    // Calls RiverDataMonitor.getInstance().trackPurchaseFailed by reflection. Each lookup or
    // invocation exception is printed and swallowed, so no checked exception reaches the caller.
    try {
      Class<?> riverDataMonitorClass = Class
          .forName("com.lanrato.riversdk.core.monitor.RiverDataMonitor");
      try {
        Method method = riverDataMonitorClass.getDeclaredMethod("getInstance");
        ClassLoaderUtils.makeAccessible(method);

        Object object = null;
        try {
          object = method.invoke(null);

          Method trackPurchaseFailed = riverDataMonitorClass
              .getDeclaredMethod("trackPurchaseFailed", PurchaseInfo.class,
                  PlatformInfo.Platform.class, int.class, String.class);
          ClassLoaderUtils.makeAccessible(trackPurchaseFailed);
          trackPurchaseFailed.invoke(object, purchaseInfo, platform, code, reason);
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }

      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }

  }
}
