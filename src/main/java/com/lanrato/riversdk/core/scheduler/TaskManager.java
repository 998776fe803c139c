/*
 * Process-wide single instance that hands out task chains. getInstance uses double-checked locking
 * on a volatile field, so only one instance is ever built. newChain creates a fresh
 * TaskChainManager on every call, and chains share nothing.
 */
package com.lanrato.riversdk.core.scheduler;

import com.lanrato.riversdk.core.task.TaskChainManager;

/**
 * 创建任务链
 */
public class TaskManager {

    private static volatile TaskManager instance;

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public TaskChainManager newChain() {
        return new TaskChainManager();
    }
}
