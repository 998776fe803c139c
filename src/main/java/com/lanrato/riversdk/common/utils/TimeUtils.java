/*
 * Forwards to ActivityUtils for the signed-request timestamp.
 */
package com.lanrato.riversdk.common.utils;

public class TimeUtils {

    /** Unix time in seconds, as sent in signed requests. */
    public static String getTimeStamp() {
        return ActivityUtils.getTimeStamp();
    }
}
