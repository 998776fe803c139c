/*
 * Turns cache entries into download tasks and hands them to a download worker. preload filters
 * entries through the interceptor's showPreload check, works out each target file in the cache
 * directory, and skips entries whose local copy is already current. It queues the rest and drains
 * the queue. enqueue adds one prepared entry and drains the queue the same way. File naming must
 * agree with the interceptor: an HTML page is stored under the hash of its URL plus ".html", and
 * any other resource under the last path segment of its URL.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.DownloadTask;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class PreloadManager {
    private static final String TAG = PreloadManager.class.getSimpleName();
    private static volatile PreloadManager instance;

    /**
     * Holds tasks only between being added and processQueue draining them in FIFO order.
     */
    private BlockingDeque<DownloadTask> taskQueue;
    private DownloadWorker worker;

    private PreloadManager() {
        taskQueue = new LinkedBlockingDeque<>();
        worker = new DownloadWorker();
    }

    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 预加载资源
     */
    public void preload(Context context, List<CacheEntry> cacheEntries) {
        // A null or empty list returns before the queue is drained.
        if (cacheEntries == null || cacheEntries.size() == 0) {
            return;
        }

        for (CacheEntry cacheEntry : cacheEntries) {
            String url = cacheEntry.getUrl();
            // 校验扩展名称
            if (!WebViewCacheInterceptorInst.getInstance().showPreload(url)) {
                continue;
            }
            // 生成下载任务
            String filePath = UrlFileCache.getInstance().getCacheDir();
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (cacheEntry.isHtml()) {
                fileName = EncryptUtil.hashString(url) + ".html";
            }
            File file = new File(filePath + File.separator + fileName);

            // An existing HTML file is treated as current without a hash check.
            if (cacheEntry.isHtml() && file.exists()) {
                LogHelper.i(TAG, "html file exists，" + " url=" + cacheEntry.getUrl());
                continue;
            }
            // 校验本地文件的hash 值是否是最新的
            String fileHash = EncryptUtil.getFileHash(file);
            // A resource is skipped only when the entry carries a hash equal to the local file's;
            // an entry with a null hash is always queued.
            if (cacheEntry.getHash() != null && cacheEntry.getHash().equals(fileHash)) {
                LogHelper.i(TAG, "resource file exists，" + " url=" + cacheEntry.getUrl());
                continue;
            }
            // The download task receives the file location computed above through the entry.
            cacheEntry.setFilePath(filePath);
            cacheEntry.setFileName(fileName);
            DownloadTask task = new DownloadTask(context, cacheEntry);
            taskQueue.add(task);
        }
        processQueue();
    }

    /**
     * 执行下载队列
     */
    private void processQueue() {
        // Polls until the queue is empty, passing each task to the worker in insertion order.
        while (taskQueue.size() > 0) {
            DownloadTask task = taskQueue.poll();
            worker.execute(task);
        }
    }

    /**
     * 入队
     */
    public void enqueue(Context context, CacheEntry cacheEntry) {
        // Unlike preload, this runs no extension or freshness check; the entry must already carry
        // its file path and name.
        if (cacheEntry == null) {
            return;
        }
        DownloadTask task = new DownloadTask(context, cacheEntry);
        taskQueue.add(task);
        processQueue();
    }
}
