/*
 * Formats times as local text and checks whether a time falls on the current calendar day.
 */
package com.lanrato.riversdk.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /** Fixed width, most significant field first, so the texts sort as the times do. */
    public static String formatTime(long time) {
        // Uses 24-hour local time, yyyy-MM-dd HH:mm:ss, and drops the milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String getTimestamp() {
        return formatTime(System.currentTimeMillis());
    }

    public static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // Both calendars use the default time zone, so "today" follows the device's local
        // midnight.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
