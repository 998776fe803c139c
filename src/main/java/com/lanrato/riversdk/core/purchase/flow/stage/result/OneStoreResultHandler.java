/*
 * Result handler for ONE store purchases that claims no payload.
 */
package com.lanrato.riversdk.core.purchase.flow.stage.result;

import com.lanrato.riversdk.core.callback.chain.CallbackMessage;
import com.lanrato.riversdk.core.purchase.result.google.ResultHandler;

/**
 * ONE store results carry no Google Play response code, so the stage's default handling applies.
 */
public class OneStoreResultHandler extends ResultHandler {

    @Override
    public boolean handle(CallbackMessage.Payload payload) {
        // Always false, so no payload is ever consumed here.
        return false;
    }
}
