/*
 * Decides which file the part upload sends on a task's first attempt. If LogDao holds an
 * unfinished record, that upload is resumed. Otherwise a new server session is opened and the log
 * directory is zipped into a timestamped file in a "log_upload" folder beside it, with zipping or
 * copying the file that has the greatest name as fallbacks. The result is registered in LogDao and
 * set on the task. Retries go straight to the parent's prepare with the state already set, and the
 * task's ext flag tells the parent whether to check the server's progress.
 */
package com.lanrato.riversdk.core.log;

import android.util.Log;

import com.lanrato.riversdk.common.log.file.LogDirectory;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ZipUtils;
import com.lanrato.riversdk.core.upload.db.LogDao;
import com.lanrato.riversdk.core.upload.db.UploadInfo;
import com.lanrato.riversdk.core.log.model.UploadResponse;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogZipHandler extends LogUploadHttpHandler {
    private static final String TAG = "LogZipHandler";
    private static final String ZIP_SUFFIX = ".zip";

    /**
     * Shared by all instances and created on first use. Names follow the pattern
     * year_month_day-hour_minute_second.
     */
    private static SimpleDateFormat dateFormat;

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        // On a retry, the upload state from the first attempt is reused as it is.
        if (getRetryCount() > 0) {
            super.prepare(task);
            return;
        }

        // An unfinished record in LogDao takes priority over zipping new logs.
        boolean isRunTask = runTask(task);
        if (isRunTask) {
            super.prepare(task);
            return;
        }

        String logDir = getLogDir();
        if (StringUtils.isEmpty(logDir)) {
            throw new BaseTaskHandler.FileNotExistsException("log dir does not exist!!");
        }

        // The session is requested before zipping, so nothing is zipped when the server refuses.
        UploadResponse createUploadInfoResponse = LogRequestUtils.createUpload("");
        if (createUploadInfoResponse.isCodeOk() && createUploadInfoResponse.isResultOk()) {
            //create zip upload dir
            String uploadPath = getUploadDir();
            //new zipfile to upload
            String fileName = uploadPath + File.separator
                    + getDateFormat().format(new Date()) + "_" + "riversdklog" + ZIP_SUFFIX;

            // Returns an empty string when both zipping attempts fail.
            String zipFilePath = zipLogs(logDir, fileName);
            if (StringUtils.isEmpty(zipFilePath)) {
                File file = findLatestFile(logDir);
                if (file == null) {
                    throw new BaseTaskHandler.FileNotExistsException("zip file failed!!");
                }
                String tempFileName = file.getName();
                // Example: "app.log" becomes "app_copy.log" in the upload folder.
                tempFileName = tempFileName.substring(0, tempFileName.lastIndexOf(".")) + "_copy.log";
                zipFilePath = uploadPath + File.separator + tempFileName;
                boolean isOk = FileUtils.copyFile(file.getAbsolutePath(), zipFilePath);
                if (!isOk) {
                    // An empty path makes the existence check below fail.
                    zipFilePath = "";
                }
            }

            File f = new File(zipFilePath);
            if (!f.exists()) {
                throw new BaseTaskHandler.FileNotExistsException();
            }

            // Sets the record before super.prepare, so the parent skips its file path lookup and
            // uses this session.
            registerUploadTask(createUploadInfoResponse.getUploadId(),
                    createUploadInfoResponse.getToken(), f);

            task.setFileName2(f.getName());
            task.setFilePath2(zipFilePath);
            // true tells the parent that this file is new, so it skips asking the server for
            // progress.
            task.setExt2(true);

            super.prepare(task);
        } else {
            throw new BaseTaskHandler.ServerReturnException(createUploadInfoResponse.getMessage());
        }
    }

    private String getLogDir() {
        String logDir = LogDirectory.getDirectory();
        if (StringUtils.isEmpty(logDir)) {
            return "";
        }

        File f = new File(logDir);
        // Empty when the directory is unset, missing or a regular file.
        if (!f.exists() || f.isFile()) {
            return "";
        }

        return logDir;
    }

    private void registerUploadTask(String uploadId, String token, File f) {
        int partCount = LogRequestUtils.getPartCount(f.length());

        UploadInfo uploadInfo = new UploadInfo(uploadId, token, 0, partCount,
                f.getName(), f.getAbsolutePath(), f.length());
        setUploadInfo(uploadInfo);
        // The record starts with 0 finished parts and a part count taken from getPartCount.
        LogDao.getInstance().insert(uploadInfo);
    }

    private String zipLogs(String logs, String zipFileName) {
        // Tries the whole directory first. On failure, only the file with the greatest name is
        // zipped.
        boolean isOk = zipDirectory(logs, zipFileName);
        if (isOk) {
            return zipFileName;
        }

        File file = findLatestFile(logs);
        if (file == null) {
            return "";
        }

        File f = new File(zipFileName);
        // Example: "sdk.log" becomes "sdk_log.zip" in the target file's folder.
        String fileName = file.getName().replace(".", "_");
        String nameBuilder = f.getParentFile().getAbsolutePath() + "/" + fileName + ZIP_SUFFIX;
        boolean isZip = zipDirectory(file.getAbsolutePath(), nameBuilder);
        if (isZip) {
            return nameBuilder;
        }

        return "";
    }

    private boolean zipDirectory(String dir, String zipFileName) {
        try {
            return ZipUtils.zip(dir, zipFileName);
        } catch (IOException e) {
            // An I/O error counts as a failed zip.
            e.printStackTrace();
        }
        return false;
    }

    // picks the file with the greatest name in the log directory
    private File findLatestFile(String logs) {
        File dir = new File(logs);
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        File oldFile = files[0];
        String fileName = oldFile.getName();
        for (int i = 1; i < files.length; i++) {
            File newFile = files[i];
            if (newFile.isDirectory()) continue;
            String newFileName = newFile.getName();
            // <= 0 lets a later file whose name is equal, ignoring case, replace the current pick.
            // Directories after the first entry are skipped.
            if (fileName.compareToIgnoreCase(newFileName) <= 0) {
                oldFile = newFile;
                fileName = newFileName;
            }
        }

        return oldFile;
    }

    private String getUploadDir() {
        String logs = LogDirectory.getDirectory();
        File f = new File(logs);
        // "log_upload" sits beside the log directory, not inside it, so zipping the log directory
        // does not take in earlier upload files.
        File uploadPath = new File(f.getParentFile(), "log_upload");
        if (!uploadPath.exists()) {
            uploadPath.mkdirs();
        }
        return uploadPath.getAbsolutePath();
    }

    private SimpleDateFormat getDateFormat() {
        if (null == dateFormat) {
            dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
        }
        return dateFormat;
    }

    private boolean runTask(DownloadTask task) {
        List<UploadInfo> uploads = LogDao.getInstance().queryAll();
        if (uploads == null || uploads.size() == 0) {
            return false;
        }

        boolean isRunning = false;
        for (UploadInfo uploadInfo : uploads) {
            // Completed or non-resumable records are deleted during the scan. The first other
            // record is resumed and the scan stops.
            if (uploadInfo.isCompleted() || !uploadInfo.isResumable()) {
                LogDao.getInstance().delete(uploadInfo.getUploadId());
                continue;
            }

            Log.e(TAG, "start resumeUpload uploadInfo=" + uploadInfo.toString());
            setUploadInfo(uploadInfo);
            task.setFileName2(uploadInfo.getFileName());
            task.setFilePath2(uploadInfo.getFilePath());
            // false makes the parent confirm progress with the server before resuming.
            task.setExt2(false);

            isRunning = true;
            break;
        }

        return isRunning;
    }
}
