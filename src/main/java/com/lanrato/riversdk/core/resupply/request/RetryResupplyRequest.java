/*
 * Repeats a resupply send up to three times, adding the current try number as the retry parameter,
 * and returns the first success or the third failure.
 */
package com.lanrato.riversdk.core.resupply.request;

import com.lanrato.riversdk.core.purchase.PurchaseConfig;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

/**
 * 重试机制的request
 */
public class RetryResupplyRequest extends ResupplyRequest {

    private int retryCount = 1;

    private static final int MAX_RETRY = 3;

    public RetryResupplyRequest(ResupplyInfo info) {
        super(info);
        // Clears the inherited flag, so isRetryEnabled reads false for this request.
        disableRetry();
    }

    @Override
    public ResupplyResult send(PurchaseConfig type) {
        addParam("retry", String.valueOf(retryCount));
        ResupplyResult result = super.send(type);
        if (result.isSucceeded()) {
            return result;
        } else if (retryCount == MAX_RETRY) {
            return result;
        }

        retryCount++;
        return send(type);
    }
}
