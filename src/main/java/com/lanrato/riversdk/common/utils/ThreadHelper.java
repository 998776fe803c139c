/*
 * Lazily creates one instance that owns a Handler on the main looper, a cached thread pool and a
 * single-thread executor, all making daemon threads named RiverSDK-worker. Work goes to the pool
 * through execute, to the ordered queue through enqueue, or to the main thread through
 * runOnMainThread and postDelayed.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main-thread handler plus shared background executors. The callers use several names for the
 * same two jobs; each alias forwards to runOnMainThread or execute.
 */
public class ThreadHelper {
    private static volatile ThreadHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Unbounded, because pooled tasks (chunk downloads) wait for other pooled tasks.
    private final ExecutorService executor = Executors.newCachedThreadPool(ThreadHelper::newThread);
    // One thread, so enqueued jobs run in the order they were queued.
    private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(ThreadHelper::newThread);

    private ThreadHelper() {
    }

    private static Thread newThread(Runnable r) {
        Thread t = new Thread(r, "RiverSDK-worker");
        // Daemon threads never keep the JVM from exiting on their own.
        t.setDaemon(true);
        return t;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from creating two.
     */
    public static ThreadHelper getInstance() {
        if (instance == null) {
            synchronized (ThreadHelper.class) {
                if (instance == null) {
                    instance = new ThreadHelper();
                }
            }
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

    public void enqueue(Runnable r) {
        serialExecutor.execute(r);
    }

    public void runOnMainThread(Runnable r) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public void postDelayed(Runnable r, long delayMillis) {
        // Always posted, even from the main thread, so the delay is kept.
        mainHandler.postDelayed(r, delayMillis);
    }

    public void post(Runnable r) {
        execute(r);
    }

    public void runOnBackground(Runnable r) {
        execute(r);
    }

    public void runOnBackgroundThread(Runnable r) {
        execute(r);
    }

    public void runInBackground(Runnable r) {
        execute(r);
    }

    public void runOnWorkThread(Runnable r) {
        execute(r);
    }

    public void executeInBackground(Runnable r) {
        execute(r);
    }

    public void executeOnWorker(Runnable r) {
        execute(r);
    }

    public void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }
}
