/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: array helper.
 */
package com.u8.sdk.utils;

public class Arrays {

    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
