/*
 * Options read once by the HttpClientWrapper constructor; logging stays off unless
 * setLogEnabled(true) is called before the wrapper is built.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Settings of an HttpClientWrapper.
 */
public class HttpConfig {
    private boolean logEnabled;

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
}
