/*
 * Adds the stored part number and per-part checks on top of UploadResponse.
 */
package com.lanrato.riversdk.core.log.model;

/**
 * Answer to one uploaded part: the part number the server stored. Code 2 means the upload
 * token has expired and must be renewed before the part is sent again.
 */
public class UploadPartResponse extends UploadResponse {
    private static final int CODE_TOKEN_EXPIRED = 2;

    private int part;

    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    /**
     * Needs code 1 and result 1. Unlike isResultOk, allowed is not checked, so code=1, result=1,
     * allowed=0 still counts as success.
     */
    public boolean isSuccess() {
        return isCodeOk() && getResult() == 1;
    }

    public boolean isComplete() {
        return getCode() == CODE_TOKEN_EXPIRED;
    }
}
