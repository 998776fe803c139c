/*
 * Starts the automatic log upload. init submits one task named "uploadLog" to the shared
 * NetTaskPoolExecutor, with LogZipHandler doing the work and LogUploadListener only logging its
 * events. Nothing is submitted while the "RiverSDK.DebugMode" flag is true, and the flag counts as
 * true when absent, so the upload runs only when the flag is set to false.
 */
package com.lanrato.riversdk.core.log;

import android.util.Log;

import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor;
import com.lanrato.riversdk.core.net.chunks.TaskHandlerListener;

public class LogStrategy {
    private static final String TAG = "LogStrategy";


    public static void init() {
        TaskHandlerListener listener = new LogUploadListener();
        startUpload(listener);
    }

    /**
     * Logs every task event. onFinished also appends the finished file's path through debugLog and
     * cancels the task's handler.
     */
    private static class LogUploadListener implements TaskHandlerListener {
        @Override
        public void onReady(DownloadTask task) {
            Log.e(TAG, "initAutoUpload onReady task=" + task.getName());
        }

        @Override
        public void onStart(DownloadTask task) {
            Log.e(TAG, "initAutoUpload onStart task=" + task.getName());
        }

        @Override
        public void onStop(DownloadTask task) {
            Log.e(TAG, "initAutoUpload onStop task=" + task.getName());
        }

        @Override
        public void onError(int errorType, DownloadTask task, Exception e) {
            Log.e(TAG, "initAutoUpload onError code=" + errorType);
            Log.e(TAG, "initAutoUpload onError task=" + task.getName());
            Log.e(TAG, "initAutoUpload onError Exception=" + e.toString());
        }

        @Override
        public void onProgress(long completedSize, long length) {
            Log.e(TAG, "initAutoUpload onProgress completedSize=" + completedSize + " totalSize=" + length);
        }

        @Override
        public void onFinished(DownloadTask task) {
            Log.e(TAG, "initAutoUpload onFinished task=" + task.getName());
            debugLog(task.getFilePath());
            task.getHandler().cancel();
        }
    }

    public static void startUpload(final TaskHandlerListener listener) {
        enqueueUpload(listener);
    }

    private static void enqueueUpload(final TaskHandlerListener listener) {
        // getBoolData defaults to true here, so a missing flag also skips the upload.
        boolean isDebugMode = SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.DebugMode", true);
        if (isDebugMode) {
            return;
        }
        // Each call builds a new task and a new handler, so calling startUpload twice queues two
        // uploads.
        DownloadTask task = new DownloadTask.Builder()
                .setName("uploadLog")
                .setType(1)
                .setTargetUrl("https://upload-service.example/sdkLog/uploadPart")
                .setHandler(new LogZipHandler())
                .setTaskHandlerListener(listener)
                .build();

        //提交任务
        NetTaskPoolExecutor.getInstance().submit(task);
    }

    /**
     * Called with the finished task's file path and hands it to FileUtils.appendLog.
     */
    public static void debugLog(String filePath) {
        FileUtils.appendLog(filePath);
    }
}
