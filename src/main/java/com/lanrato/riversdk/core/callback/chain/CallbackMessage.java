/*
 * Carries one result through the CallbackHandler chain. It holds a mutable resultCode that steers
 * each link, plus a Payload with the platform name, status code, params, target callback and
 * optional purchase info. When the chain finishes, the payload's callback receives its statusCode
 * and params through onResult.
 */
package com.lanrato.riversdk.core.callback.chain;

import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

public class CallbackMessage {


    public static final int CODE_FINISH = 10000;        //已完成

    public static final int CODE_PASS_ON = 10001;       //继续往下传递执行

    /**
     * Public and mutable, so any handler can change it. It starts at 0, which matches neither
     * constant, so each handler resolves the message itself until a code is set.
     */
    public int resultCode;

    // 传递的数据实体
    private Payload payload;

    public CallbackMessage(Payload payload) {
        this.payload = payload;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public static class Payload {

        private String platform;
        private int statusCode;
        private Map<String, String> params;
        private SDKCallback2 callback;

        private PurchaseInfo purchaseInfo;                  //内购信息

        /**
         * A Payload built here has a null callback until setCallback is called; a chain that
         * finishes before then invokes nothing.
         */
        public Payload() {
        }

        public Payload(String platform, int statusCode, Map<String, String> params, SDKCallback2 callback) {
            this.platform = platform;
            this.statusCode = statusCode;
            this.params = params;
            this.callback = callback;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public SDKCallback2 getCallback() {
            return callback;
        }

        public void setCallback(SDKCallback2 callback) {
            this.callback = callback;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }

    }
}
