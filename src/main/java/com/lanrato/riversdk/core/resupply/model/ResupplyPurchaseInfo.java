/*
 * Request record for the file-based resupply store: the endpoint, request params and sign, plus a
 * retry count kept in memory.
 */
package com.lanrato.riversdk.core.resupply.model;

import java.util.Map;

/**
 * A delivery request saved to a file until the server confirms it (old file-based resupply).
 */
public class ResupplyPurchaseInfo {
    private String url;
    private String sign;
    private Map<String, String> params;
    /**
     * Starts at 0 and each setRetry adds one, so after three failed sends getRetryTime returns 3;
     * the count is not synchronized.
     */
    private int retry;

    public ResupplyPurchaseInfo(String url, String sign, Map<String, String> params) {
        this.url = url;
        this.sign = sign;
        this.params = params;
    }

    public String getUrl() { return url; }

    public Map<String, String> getPurchaseRequestEntity() { return params; }

    public void setRetry() { retry++; }

    public int getRetryTime() { return retry; }

    /**
     * The sign is unique per purchase payload, so it names the file.
     */
    public String getFileName() { return sign; }
}
