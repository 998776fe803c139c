/*
 * One reply from the log upload service: status numbers, a message, and the token and uploadId
 * that later requests use. The boolean helpers turn the raw numbers into checks.
 */
package com.lanrato.riversdk.core.log.model;

/**
 * Answer of the log upload service: code 1 = request handled, -1 = no answer (network);
 * result 1 = accepted.
 */
public class UploadResponse {
    private int code;
    private int result;
    private String message;
    /**
     * Only written, never read through a getter; it matters only inside isResultOk.
     */
    private int allowed;
    private String token;
    private String uploadId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAllowed(int allowed) {
        this.allowed = allowed;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public boolean isCodeOk() {
        return code == 1;
    }

    /**
     * Both values must be 1. result=1 with allowed=0 gives false, and so does result=0 with
     * allowed=1.
     */
    public boolean isResultOk() {
        return result == 1 && allowed == 1;
    }

    /**
     * Separate from isCodeOk, so a code such as 0 is neither ok nor a network error.
     */
    public boolean isNetError() {
        return code == -1;
    }
}
