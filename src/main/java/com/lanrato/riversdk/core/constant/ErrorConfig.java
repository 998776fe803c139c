/*
 * Holds the catch-all error code as a mutable static, so it can be changed at run time.
 */
package com.lanrato.riversdk.core.constant;

public class ErrorConfig {

    /**
     * 大于此值且没有对应提示的错误码使用此错误码的提示
     */
    public static int maxErrorCode = 99999;
}
