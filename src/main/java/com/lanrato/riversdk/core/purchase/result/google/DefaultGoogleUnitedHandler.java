/*
 * Adds no behaviour: handle defers entirely to GoogleUnitedHandler's parsing and routing of the
 * payload.
 */
package com.lanrato.riversdk.core.purchase.result.google;

import com.lanrato.riversdk.core.callback.chain.CallbackMessage;

public class DefaultGoogleUnitedHandler extends GoogleUnitedHandler {

  @Override
  public boolean handle(CallbackMessage.Payload payload) {
    return super.handle(payload);
  }
}
