/*
 * Callbacks for one download task's life from ready to finished or error; progress gives loaded
 * and total counts without naming the task.
 */
package com.lanrato.riversdk.core.net.chunks;

/**
 * Events of a DownloadTask run by a BaseTaskHandler.
 */
public interface TaskListener {
    void onReady(DownloadTask task);

    void onStart(DownloadTask task);

    void onStop(DownloadTask task);

    void onError(int code, DownloadTask task, Exception e);

    void onProgress(long loaded, long total);

    void onFinished(DownloadTask task);
}
