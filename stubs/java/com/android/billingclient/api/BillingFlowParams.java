// Stand-in for the Google Play Billing Library: what a billing flow buys.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String developerId;
    String accountId;
    String oldSku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setDeveloperId(String developerId) {
            params.developerId = developerId;
            return this;
        }

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        /**
         * build() hands back the one object this builder keeps filling, where the library's
         * build() creates a new BillingFlowParams.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
