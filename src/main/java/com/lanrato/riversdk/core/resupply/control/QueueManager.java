/*
 * Keeps a ResupplyTask queue behind one monitor: every public method is synchronized on the
 * manager, so adds, head insertions, pops, removals, clears and size checks from different threads
 * run one at a time. Each call logs through LogHelper and forwards to the wrapped ResupplyQueue,
 * and null tasks are ignored.
 */
package com.lanrato.riversdk.core.resupply.control;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.resupply.model.ResupplyQueue;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

/**
 * @desc 队列管理器
 */
@Deprecated
public class QueueManager {

    public static final String TAG = "QueueManager";

    /**
     * Created with the manager and not reassigned in this class, so the null guards in each method
     * always find it set.
     */
    private ResupplyQueue queue = new ResupplyQueue();

    /**
     * 入队列
     */
    public synchronized void add(ResupplyTask task) {
        LogHelper.i(TAG, "add");
        if (task != null && queue != null) {
            queue.enqueue(task);
        }
    }


    public synchronized void insertAt(ResupplyTask task, int pos) {
        LogHelper.i(TAG, "insert pos = " + pos);
        if (task != null && queue != null) {
            queue.insert(task, pos);
        }
    }

    /**
     * 出队列
     */
    public synchronized ResupplyTask pop() {
        LogHelper.i(TAG, "pop");
        if (queue != null) {
            return queue.dequeue();
        }
        return null;
    }


    public synchronized void remove(ResupplyTask task) {
        LogHelper.i(TAG, "remove");
        if (task != null && queue != null) {
            queue.remove(task);
        }
    }


    public synchronized void clear() {
        LogHelper.i(TAG, "clear");
        if (queue != null) {
            queue.clear();
        }
    }


    public synchronized int size() {
        if (queue != null) {
            return queue.size();
        }
        return 0;
    }

}
