/*
 * Queues resource downloads on one background thread.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import com.lanrato.riversdk.core.webveiew.model.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程逐个执行资源下载任务
 */
public class DownloadWorker {
    /**
     * A single thread runs the tasks one at a time in the order submitted, so downloads never
     * overlap; null tasks are ignored.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(DownloadTask task) {
        if (task != null) {
            executor.execute(task);
        }
    }
}
