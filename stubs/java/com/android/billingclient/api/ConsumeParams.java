// Stand-in for the Google Play Billing Library: which purchase to consume.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;
    String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        /**
         * build() returns the builder's own object, not a new one as in the library.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
