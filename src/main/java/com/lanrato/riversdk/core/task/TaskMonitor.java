/*
 * Measures how long named tasks take. onTaskStart records the time under the task's name, and
 * onTaskEnd removes it and logs the difference. Names are the keys, so restarting a name before it
 * ends overwrites its start time.
 */
package com.lanrato.riversdk.core.task;

import android.os.SystemClock;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录任务的执行耗时
 */
public class TaskMonitor {

    private static final String TAG = "TaskMonitor";

    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public void onTaskStart(String taskName) {
        startTimes.put(taskName, SystemClock.elapsedRealtime());
    }

    public void onTaskEnd(String taskName) {
        // remove makes each start log at most once, and an end with no matching start logs
        // nothing. elapsedRealtime does not move when the wall clock is changed: a start at 1000
        // and an end at 1250 log "cost 250ms".
        Long start = startTimes.remove(taskName);
        if (start != null) {
            LogHelper.d(TAG, taskName + " cost " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
