/*
 * Debounces clicks per view using each view's last click time.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class MonitorUtil {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    /**
     * True when the same view was clicked less than 500 ms ago.
     */
    public static synchronized boolean isDoubleClick(View view) {
        long now = System.currentTimeMillis();
        // The time is stored even for a rejected click, so with clicks at 0, 300 and 700 ms the
        // last two both count as doubles.
        Long last = lastClickTimes.put(view, now);
        return last != null && now - last < MIN_CLICK_INTERVAL;
    }
}
