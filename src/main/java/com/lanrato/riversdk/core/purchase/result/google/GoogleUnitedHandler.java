/*
 * Normalizes a callback payload whose msg holds a code that can be parsed. The message is prefixed
 * with the status code, and the status is collapsed to -1 for a user cancel or 0 otherwise. handle
 * returns false and leaves the payload as it is when the message does not parse.
 */
package com.lanrato.riversdk.core.purchase.result.google;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.chain.CallbackMessage;
import com.lanrato.riversdk.core.util.PurchaseHelper;

import java.util.Map;

public class GoogleUnitedHandler extends ResultHandler {
  private static final String TAG = "GoogleUnitedHandler";


  @Override
  public boolean handle(CallbackMessage.Payload payload) {
    int statusCode = payload.getStatusCode();
    Map<String, String> params = payload.getParams();


    String originalMsg = params.get("msg");
    LogHelper.e(TAG, "onProcess the originalMsg:" + originalMsg);

    Pair match = PurchaseHelper.parseCodeAndMessage(originalMsg);
    LogHelper.e(TAG, "onProcess the pattern match result:" + StringUtils.toString(match));

    if (match != null) {
      // -100 remains when the parsed code part is not a number, which routes to result 0.
      int flag = -100;
      try {
        flag = Integer.parseInt((String) match.first);
      } catch (Exception e) {
        e.printStackTrace();
      }

      routeResult(statusCode, flag, originalMsg, params, payload);
      return true;
    }

    return false;
  }

  private void routeResult(int statusCode, int flag, String originalMsg, Map<String, String> params, CallbackMessage.Payload payload) {
    // The prefix uses the original status before applyResult overwrites it. Example: status 20030
    // with code part 1 gives msg [20030] plus the message and status -1, while status 500 with
    // code 1 gives 0.
    prefixMessage(statusCode, originalMsg, params);

    if (statusCode >= 20000) {
      if (flag == 1) {  //User canceled
        applyResult(-1, params, payload);
        return;
      }
    }
    applyResult(0, params, payload);
  }


  private void applyResult(int result, Map<String, String> params, CallbackMessage.Payload payload) {
    payload.setStatusCode(result);
    payload.setParams(params);
  }
}
