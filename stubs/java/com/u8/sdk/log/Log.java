/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: log helper over android.util.Log.
 */
package com.u8.sdk.log;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
