/*
 * Names the download target as filePath/fileName when constructed. HttpClientWrapper.download
 * overwrites that file, calls onUIProgress once per block and ends with onSuccess or onFailure.
 */
package com.lanrato.riversdk.net.okhttp.plus.progress;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

/**
 * Target file and callbacks of a download; all callbacks run on the main thread.
 */
public abstract class FileDownloadCallback {
    private final File file;

    public FileDownloadCallback(String filePath, String fileName) {
        this.file = new File(filePath, fileName);
    }

    public File getFile() {
        return file;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);
}
