/*
 * Base for handlers that may rewrite a callback payload; handle returns whether this handler took
 * it.
 */
package com.lanrato.riversdk.core.purchase.result.google;

import com.lanrato.riversdk.core.callback.chain.CallbackMessage;

import java.util.Map;

public abstract class ResultHandler {

  public abstract boolean handle(CallbackMessage.Payload payload);


  /**
   * Replaces params msg, e.g. status 20030 with abc gives [20030]abc.
   */
  protected String prefixMessage(int statusCode, String originalMsg, Map<String, String> params) {
    String msg = "[" + statusCode + "]" + originalMsg;
    params.put("msg", msg);

    return msg;
  }
}
