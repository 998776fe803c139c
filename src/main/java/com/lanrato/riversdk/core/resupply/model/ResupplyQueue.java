/*
 * Keeps resupply tasks in an ArrayList used as a first-in, first-out queue, with insert for
 * placing a task at a chosen position. Null tasks are ignored, and an empty queue gives null from
 * dequeue and zero from size.
 */
package com.lanrato.riversdk.core.resupply.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 补单队列
 *
 * Reminder: 此类不再维护
 */
@Deprecated
public class ResupplyQueue {
    public static final String TAG = "ResupplyQueue";

    private List<ResupplyTask> tasks = new ArrayList<ResupplyTask>();

    public ResupplyQueue() {
        clear();
    }

    public void enqueue(ResupplyTask task) {
        if (task != null && tasks != null) {
            tasks.add(task);
        }
    }

    /**
     * 将task插入到 index对应的位置
     *
     * @param task
     * @param index
     */
    public void insert(ResupplyTask task, int index) {
        if (task != null && tasks != null) {
            // With an empty list the index is ignored and the task is appended; otherwise later
            // tasks shift right, and an index outside 0..size throws IndexOutOfBoundsException.
            if (tasks.size() > 0) {
                tasks.add(index, task);
            } else {
                tasks.add(task);
            }
        }
    }

    /**
     * 从队列中移除task
     *
     * @param task
     * @return
     */
    public ResupplyTask remove(ResupplyTask task) {
        if (task != null && tasks != null && tasks.contains(task)) {
            tasks.remove(task);
        }
        // Returns the argument even when it was not in the queue, so the result does not show
        // whether anything was removed.
        return task;
    }


    public ResupplyTask dequeue() {
        if (tasks != null && tasks.size() > 0) {
            return tasks.remove(0);
        }
        return null;
    }


    public void clear() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    public int size() {
        if (tasks != null) {
            return tasks.size();
        }
        return 0;
    }
}
