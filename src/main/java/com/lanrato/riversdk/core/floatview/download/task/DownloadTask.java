/*
 * Downloads one file by URL through Glide and reports the outcome, with a bounded number of
 * attempts. execute stores the context, scheduler, listener and optional callback, then either
 * finishes the task (already succeeded, or retry count at MAX_RETRY_TIMES) or enqueues it. enqueue
 * builds the runnable returned by getRetryTask once and hands the task to the scheduler. That
 * runnable marks the task loading, counts the attempt and calls download, which sets the success
 * flag that the next execute call reads; reset clears the runnable and all three flags.
 */
package com.lanrato.riversdk.core.floatview.download.task;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.download.DownloadListener;
import com.lanrato.riversdk.core.floatview.download.DownloadScheduler;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {

    public static final String TAG = "DownloadTask";

    public static final String CACHE_DIR      = "RIVER_SDK_FLOAT_VIEW";
    public static final int    MAX_RETRY_TIMES = 2;

    /**
     * Counts attempts started so far. The retry runnable increments it before each download, so it
     * reads 1 during the first attempt and 2 during the second.
     */
    private AtomicInteger retryTimes  = new AtomicInteger(0);
    /**
     * 任务是否正在加载,在多线程环境下，使用原子操作
     */
    private AtomicBoolean loading     = new AtomicBoolean(false);
    private AtomicBoolean success     = new AtomicBoolean(false);

    private DownloadInfo info;

    private Runnable          retryTask = null;
    private Context           context;
    private DownloadScheduler scheduler = null;
    private Callback          callback;
    private DownloadListener  listener = null;

    public DownloadTask(DownloadInfo info) {
        this.info = info;
    }

    /**
     * Runs without a Callback, and the activity serves as the Glide context.
     */
    public void execute(Activity activity, DownloadScheduler scheduler, DownloadListener listener) {
        execute(activity, scheduler, listener, null);
    }

    public void execute(Context context, DownloadScheduler scheduler, DownloadListener listener, Callback callback) {

        // If any collaborator is missing, the call does nothing: nothing is stored, scheduled or
        // reported.
        if (context == null || scheduler == null || listener == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryTimes);

        this.context    = context;
        this.callback   = callback;
        this.scheduler  = scheduler;
        this.listener   = listener;

        // A success flag set by an earlier download is reported here, so the callback given to
        // this call receives onSuccess, and reset clears the flags.
        if (isSuccess()) {
            reset();
            this.listener.onTaskFinished(this);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // Once two attempts are used up, the task is reset and reported finished. It returns
        // here without being enqueued again.
        if (getRetryTimes() == MAX_RETRY_TIMES) {
            reset();
            this.listener.onTaskFinished(this);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        enqueue();
    }

    private void enqueue() {

        // The runnable is created once and reused for later attempts until reset clears it. Its
        // null checks cover fields that reset may have set to null before it runs.
        if (retryTask == null) {
            retryTask = new Runnable() {
                @Override
                public void run() {
                    if (loading != null) {
                        loading.set(true);
                    }

                    if (retryTimes != null) {
                        retryTimes.getAndIncrement();
                    }

                    download();

                }
            };
        }

        scheduler.schedule(this);
    }

    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + StringUtils.objectToString(info));
        // Without info, a name or a URL the method returns without invoking the callback or
        // clearing the loading flag.
        if (info == null || !StringUtils.isNotEmpty(info.getName())
                || !StringUtils.isNotEmpty(info.getUrl())) {
            return;
        }

        File file;
        try {
            // get() blocks the calling thread until Glide has fetched the file into its cache, so
            // this runs on whichever thread executes the retry runnable.
            file = Glide.with(context)
                    .load(info.getUrl())
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            LogHelper.e(TAG, "download[url="+info.getUrl() + " name="+ info.getName() + "] error = " + e);
            e.printStackTrace();
            LogHelper.i(TAG, "download[url="+info.getUrl() + " name="+ info.getName() + "] fail!");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        } catch (Throwable e) {
            LogHelper.i(TAG, "download[url="+info.getUrl() + " name="+ info.getName() + "] fail!");
            if (callback != null) {
                callback.onFailure();
            }
            throw e;
        }

        if (file != null) {
            LogHelper.i(TAG, "download[url="+info.getUrl() + " name="+ info.getName() + "] success!");
            if (success != null) {
                // Only a non-null file sets success; the next execute call then takes the
                // finished-with-success path.
                success.set(true);
            }
            if (loading != null) {
                loading.set(false);
            }

            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            LogHelper.i(TAG, "download[url="+info.getUrl() + " name="+ info.getName() + "] fail!");
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public Runnable getRetryTask() {
        return retryTask;
    }

    public int getRetryTimes() {
        if (retryTimes == null) {
            return 0;
        }
        return retryTimes.get();
    }

    public boolean isLoading() {
        if (loading == null) {
            return false;
        }
        return loading.get();
    }

    public boolean isSuccess() {
        if (success == null) {
            return false;
        }
        return success.get();
    }

    public DownloadInfo getInfo() {
        return info;
    }

    /**
     * 获取缓存目录的路径
     */
    private String getCachePath(Context context) {
        File cacheDir = ActivityUtils.getCacheDir(this.context, CACHE_DIR);
        if (cacheDir != null) {
            return cacheDir.getAbsolutePath();
        }
        return "/sdcard/riversdk/floatview/";
    }

    /**
     * Sets the atomics to null rather than zeroing them; the getters read null as 0 retries, not
     * loading and not succeeded.
     */
    public void reset() {
        retryTask  = null;
        retryTimes = null;
        success    = null;
        loading    = null;
    }

    public interface Callback {
        void onSuccess();
        void onFailure();
    }
}
