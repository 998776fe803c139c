/*
 * Holds one chunk of a download, its id, URL, byte range and bytes done, matching one row of the
 * chunk table that DownloadDatabase reads and writes.
 */
package com.lanrato.riversdk.core.net.chunks.download.model;

import android.text.TextUtils;

/**
 * 保存分块任务进度的数据实体
 */
public class DownloadInfo {

    // 分段序号
    private int chunkId;
    // 下载资源地址
    private String url;
    // 开始位置
    private long startPosition;
    // 结束位置
    private long endPosition;
    // 已经下载长度
    private long completedSize;

    public DownloadInfo(int chunkId, String url, long startPosition, long endPosition, long completedSize) {
        this.chunkId = chunkId;
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completedSize = completedSize;
    }

    public int getChunkId() {
        return chunkId;
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    /**
     * Rejects a null or empty url, a negative start, an end of 0 or less, a start not below the
     * end, or start plus completed beyond the end. Example: start 1048576 and end 2097151 pass
     * with completed 1048575 but fail with 1048576, since the sum 2097152 exceeds the end. One
     * failing row makes the handler discard all rows and split again.
     */
    public boolean isValid() {
        if (url == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (startPosition < 0 || endPosition <= 0 || startPosition >= endPosition) {
            return false;
        }
        if (startPosition + completedSize > endPosition) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chunkId=" + chunkId +
                ", url='" + url + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", completedSize=" + completedSize +
                '}';
    }
}
