// Stand-in for the Google Play Billing Library: a response code with its debug message.
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;
    private String debugMessage;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    /**
     * Extra detail of the result, e.g. "EXCEPTION"; the local store gives none.
     */
    public String getExt(String key, String defaultValue) {
        return defaultValue;
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        /**
         * Every build() returns the same object the setters keep changing; the library builds a
         * new BillingResult.
         */
        public BillingResult build() {
            return result;
        }
    }
}
