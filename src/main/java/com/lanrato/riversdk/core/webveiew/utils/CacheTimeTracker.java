/*
 * One shared tracker: recordTime stores a start time, and later calls log the time elapsed since
 * then.
 */
package com.lanrato.riversdk.core.webveiew.utils;

/**
 * 记录网页从创建WebView到加载完成的耗时
 */
public class CacheTimeTracker {
    private static final CacheTimeTracker INSTANCE = new CacheTimeTracker();
    private long startTime;

    public static CacheTimeTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Pass a System.currentTimeMillis() value, because printTime subtracts from that clock. For
     * example, recordTime(1000) followed by setPageFinishedTime(1800) logs "cost 800ms".
     */
    public void recordTime(long time) {
        startTime = time;
    }

    public void setPageFinishedTime(long time) {
        CacheLogger.log("page finished, cost " + (time - startTime) + "ms");
    }

    public static void printTime(String label) {
        CacheLogger.log(label + " at " + (System.currentTimeMillis() - INSTANCE.startTime) + "ms");
    }

    public static void printCost(String label, long startMs) {
        // The label is joined to the number with no space, so include one yourself, as in
        // printCost("load ", t).
        CacheLogger.log(label + (System.currentTimeMillis() - startMs) + "ms");
    }
}
