/*
 * Singleton that turns a FunctionInfo into download tasks, one for the SDK icon and one for each
 * menu function icon, queues them and runs them one by one. It counts down two numbers as
 * callbacks arrive, remaining successes and remaining finishes, and calls the finish listener when
 * the finish count reaches zero. isAllSucceeded then tells whether every task succeeded. The
 * listener and both counters are shared across calls, so a new startDownload replaces the listener
 * and resets the counts.
 */
package com.lanrato.riversdk.core.floatview.download;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.download.task.DownloadInfo;
import com.lanrato.riversdk.core.floatview.download.task.DownloadTask;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载管理者，同一功能需求放入此类中
 * 
 */

public class DownloadManager {

    public static final String TAG = DownloadManager.class.getSimpleName();
    private volatile static DownloadManager instance = null;
    private DownloadFinishListener listener;
    /**
     * Set to the task count and lowered on each success; zero means every task succeeded.
     */
    private AtomicInteger successCount = new AtomicInteger(0);//尚未下载成功的数量
    /**
     * Set to the task count and lowered on each success or failure; reaching zero triggers
     * onFinished.
     */
    private AtomicInteger finishCount = new AtomicInteger(0);//尚未执行完的数量
    private DownloadListener taskQueue;
    private DownloadScheduler downloader;

    private DownloadManager() {
        successCount = new AtomicInteger(0);
        finishCount = new AtomicInteger(0);
        taskQueue = new DownloadListener();
        downloader = new DownloadScheduler();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }


    /**
     * functionInfo: 目前只下载icon
     * listener: 下载完成 后的回调
     */
    public void startDownload(Context context, FunctionInfo functionInfo, DownloadFinishListener listener) {
        // With a null or empty function list the method returns early, so the SDK icon is not
        // downloaded and the listener is never called.
        if (functionInfo == null || functionInfo.getFunction_lists() == null
                || (functionInfo.getFunction_lists() != null && functionInfo.getFunction_lists().size() == 0)) {
            LogHelper.i(TAG, "download functionInfo is null");
            return;
        }

        LogHelper.i(TAG, "download functionInfo = " + functionInfo.toString());

        if (downloader != null && taskQueue != null) {
            // Replaces the listener from any earlier call, so only the latest caller is notified.
            this.listener = listener;

            //把需要下载的资源放入队列
            List<DownloadInfo> downloadInfos = buildDownloadItems(functionInfo);
            for (DownloadInfo downloadInfo : downloadInfos) {
                DownloadTask task = new DownloadTask(downloadInfo);
                taskQueue.addTask(task);
            }

            //将下载的任务数 和 下载成功的任务 的数量，设置为下载任务的数量
            if (taskQueue.size() > 0) {
                successCount.set(taskQueue.size());
                finishCount.set(taskQueue.size());
            }

            //逐个取出并处理下载任务
            while (taskQueue.size() > 0) {
                LogHelper.i(TAG, "download queue size = " + taskQueue.size());
                DownloadTask task = taskQueue.pollTask();
                LogHelper.i(TAG, "download task hasCode = " + task.hashCode());

                task.execute(context, downloader, taskQueue, new DownloadTask.Callback() {
                    @Override
                    public void onSuccess() {
                        markSuccess();
                        markTaskFinished();
                    }

                    @Override
                    public void onFailure() {
                        markTaskFinished();
                    }
                });
            }
        }
    }

    /**
     * 更新下载成功任务数量
     */
    public void markSuccess() {
        if (successCount != null) {
            LogHelper.i(TAG, "updateSuccessFlag mSuccessFlag = " + successCount.get());
            successCount.getAndDecrement();
        }
    }

    /**
     * 更新所有任务数量
     */
    public void markTaskFinished() {
        if (finishCount != null) {
            LogHelper.i(TAG, "updateTaskFlag mFinishFlag = " + finishCount.get());
            finishCount.getAndDecrement();
            // The listener fires only on the call that brings the count to zero.
            if (finishCount.get() == 0 && listener != null) {
                listener.onFinished();
            }
        }
    }

    /**
     * 判断所有任务是否执行成功
     */
    public boolean isAllSucceeded() {
        // Also true before any download has run, because both counters start at zero.
        return successCount == null || successCount.get() == 0;
    }

    /**
     * 把功能信息中的图标，设置为需要单独下载的任务
     * 且设置为多个下载项
     */
    private List<DownloadInfo> buildDownloadItems(FunctionInfo functionInfo) {
        List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
        if (functionInfo == null) return downloadInfos;

        if (StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
            DownloadInfo downloadInfo = new DownloadInfo("sdk_icon", functionInfo.getSdk_icon());
            downloadInfos.add(downloadInfo);
        }

        if (functionInfo.getFunction_lists() == null || (functionInfo.getFunction_lists() != null && functionInfo.getFunction_lists().size() <= 0)) {
            return downloadInfos;
        }

        for (int i = 0; i < functionInfo.getFunction_lists().size(); i++) {
            // Every list element is cast to MenuFunctionInfo; any other element type throws
            // ClassCastException.
            MenuFunctionInfo items = (MenuFunctionInfo) functionInfo.getFunction_lists().get(i);
            // The function name serves as the item's key, in the same way as "sdk_icon" above.
            DownloadInfo downloadInfo = new DownloadInfo(items.getFUNCTION_NAME(), items.getFUNCTION_ICON());
            downloadInfos.add(downloadInfo);
        }

        return downloadInfos;
    }


    /**
     * 下载完成回调
     */
    public interface DownloadFinishListener {
        void onFinished();
    }

}
