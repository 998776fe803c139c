/*
 * Thin wrapper over the inherited DownloadQueue: addTask, pollTask and onTaskFinished each call
 * the matching inherited add, poll or remove, so a finished task leaves the queue.
 */
package com.lanrato.riversdk.core.floatview.download;

import com.lanrato.riversdk.core.floatview.download.task.DownloadQueue;
import com.lanrato.riversdk.core.floatview.download.task.DownloadTask;

/**
 * 下载任务队列；任务结束后从队列中移除
 */
public class DownloadListener extends DownloadQueue {

    public void addTask(DownloadTask task) {
        add(task);
    }

    public DownloadTask pollTask() {
        return poll();
    }

    public void onTaskFinished(DownloadTask task) {
        remove(task);
    }
}
