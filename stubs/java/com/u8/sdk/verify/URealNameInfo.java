/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: a real-name check answer (the channel here gives none).
 */
package com.u8.sdk.verify;

public class URealNameInfo {

    private int resultType;
    private boolean realname;
    private int age;

    public int getResultType() {
        return resultType;
    }

    public boolean isRealname() {
        return realname;
    }

    public int getAge() {
        return age;
    }
}
