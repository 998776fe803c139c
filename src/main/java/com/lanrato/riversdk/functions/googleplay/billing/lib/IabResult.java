/*
 * Holds one billing outcome as a response code and its message. isFailure treats every non-zero
 * code as failure, so a user cancel also counts as one.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

/**
 * Outcome of an in-app billing operation: a billing response code (0 is success) and its text.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }

    public boolean isFailure() { return response != 0; }
}
