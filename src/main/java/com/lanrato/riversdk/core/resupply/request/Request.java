/*
 * Each implementation builds its own call from the given config and returns the answer as a
 * ResupplyResult.
 */
package com.lanrato.riversdk.core.resupply.request;

import com.lanrato.riversdk.core.purchase.PurchaseConfig;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

/**
 * One synchronous resupply call, built and sent with the server settings of the purchase config.
 */
public interface Request {

    ResupplyResult send(PurchaseConfig config);
}
