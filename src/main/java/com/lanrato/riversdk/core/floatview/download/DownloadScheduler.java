/*
 * Runs each task's retry Runnable on a small shared pool.
 */
package com.lanrato.riversdk.core.floatview.download;

import com.lanrato.riversdk.core.floatview.download.task.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行下载任务（Glide的get()会阻塞）
 */
public class DownloadScheduler {
    /**
     * Two worker threads serve every scheduled task, so at most two blocking downloads run at
     * once; later ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public void schedule(DownloadTask task) {
        // A null task, or one whose retry task is null, is silently skipped.
        if (task != null && task.getRetryTask() != null) {
            executor.execute(task.getRetryTask());
        }
    }
}
