/*
 * Read-only holder of a code, a message and a data object. Subclasses such as BillingError set the
 * protected fields, which otherwise stay 0 and null.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

/**
 * Store answer for one purchase that could not be consumed.
 */
public class ConsumeResponse {
    protected int code;
    protected String message;
    protected Object data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public Object getData() { return data; }
}
