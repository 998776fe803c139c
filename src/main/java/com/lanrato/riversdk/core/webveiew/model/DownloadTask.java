/*
 * Runnable that fetches one CacheEntry into the cache through UrlFileCache; DownloadWorker runs
 * these one at a time. run hands the context and entry to UrlFileCache.getInstance().load. The
 * outcome goes only to CacheLogger and never back to whoever queued the task.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.utils.CacheLogger;

import java.io.File;

/**
 * 将一个网页资源下载到缓存目录
 */
public class DownloadTask implements Runnable {
    private Context context;
    private CacheEntry entry;

    public DownloadTask(Context context, CacheEntry entry) {
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void run() {
        // Success, failure and error only log a line with the entry's url; nothing is retried.
        UrlFileCache.getInstance().load(context, entry, new ResultCallback<File>() {
            @Override
            public void onSuccess(int code, File file) {
                CacheLogger.log("cached url=" + entry.getUrl() + " file=" + file);
            }

            @Override
            public void onFailure(int code, String msg) {
                CacheLogger.log("cache failed url=" + entry.getUrl() + " msg=" + msg);
            }

            @Override
            public void onError(int code, String msg) {
                CacheLogger.log("cache error url=" + entry.getUrl() + " msg=" + msg);
            }
        });
    }
}
