/*
 * Lazily created singleton holding an Executor that is set from outside. Double-checked locking on
 * the volatile instance field gives one instance even when it is first requested from several
 * threads.
 */
package com.lanrato.riversdk.router.thread;

import java.util.concurrent.Executor;

/**
 * 路由使用的线程池
 */
public class RouterThreadManager {

    private static volatile RouterThreadManager instance;

    private Executor executor;

    public static RouterThreadManager getInstance() {
        if (instance == null) {
            synchronized (RouterThreadManager.class) {
                if (instance == null) {
                    instance = new RouterThreadManager();
                }
            }
        }
        return instance;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }
}
