/*
 * Gives the same MD5 hex as EncryptUtil, so signs made through either class match.
 */
package com.lanrato.riversdk.common.encrypt;

/**
 * The request sign hash under the name the login layer uses (same MD5 as EncryptUtil).
 */
public class HashUtils {

    public static String hash(String text) {
        return EncryptUtil.encrypt(text);
    }
}
