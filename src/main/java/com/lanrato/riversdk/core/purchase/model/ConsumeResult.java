/*
 * Carries the code, message and raw data for one failed consume; fields are set one by one and
 * start as zero and null.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * Store answer for one purchase that could not be consumed.
 */
public class ConsumeResult {
    private int code;
    private String message;
    private Object data;

    public void setCode(int code) { this.code = code; }

    public void setMessage(String message) { this.message = message; }

    public void setData(Object data) { this.data = data; }
}
