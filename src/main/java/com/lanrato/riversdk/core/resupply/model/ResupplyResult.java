/*
 * Any code other than 1, such as 0 or -1, makes isSucceeded false.
 */
package com.lanrato.riversdk.core.resupply.model;

import org.json.JSONObject;

/**
 * Outcome of one resupply request; code 1 is success and data holds the server's answer.
 */
public class ResupplyResult {
    private final int code;
    private final String msg;
    /**
     * Null until setData is called, since the constructor leaves it unset.
     */
    private JSONObject data;

    public ResupplyResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSucceeded() { return code == 1; }

    public JSONObject getData() { return data; }

    public void setData(JSONObject data) { this.data = data; }

    public String getErrorMessage() { return msg; }
}
