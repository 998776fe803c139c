/*
 * Holds a snapshot of one download_file row. Every field is set in the constructor and there are
 * no setters, so a changed download needs a new object.
 */
package com.lanrato.riversdk.core.net.chunks.download.model;

/**
 * One downloaded file: where it goes, where it comes from, and how far it got.
 */
public class DownloadFileInfo {
    private final String name;
    private final String filePath;
    private final String url;
    /**
     * Compared with fileSize it gives progress: 250 of 1000 is a quarter done, though the class
     * itself computes nothing.
     */
    private final long completedSize;
    private final long fileSize;
    private final int status;

    public DownloadFileInfo(String name, String filePath, String url, long completedSize, long fileSize, int status) {
        this.name = name;
        this.filePath = filePath;
        this.url = url;
        this.completedSize = completedSize;
        this.fileSize = fileSize;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getStatus() {
        return status;
    }
}
