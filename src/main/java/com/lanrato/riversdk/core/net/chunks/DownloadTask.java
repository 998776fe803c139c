/*
 * Holds both the description and the live state of one download. It covers where to fetch from and
 * save to, the request parameters and headers, the chunk window and byte counts that
 * BaseTaskHandler updates during a run, an int status and type, and an optional listener, handler
 * and extra object. Instances come only from Builder, which fills the fields and returns that same
 * object; the setters change it in place afterwards.
 */
package com.lanrato.riversdk.core.net.chunks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务对象
 *
 */

public class DownloadTask {

    /** Task name */
    private String name;

    /** Target URL to download data */
    private String targetUrl;

    /** Saved path */
    private String filePath;

    /** Saved file name */
    private String fileName;

    /** Request parameters */
    private Map<String, String> requestParams;

    /** Request header parameters */
    private Map<String, String> requestHeaders;

    /**
     * Start of a chunk.
     */
    private long chunkStart;

    /**
     * End of a chunk.
     */
    private long chunkEnd;

    /** Type of the task */
    private int type;

    /**
     * Total length of the file.
     */
    private long totalLength;

    /**
     * BaseTaskHandler sets this to the end of each written chunk, so between chunks it equals
     * chunkStart.
     */
    private long completedLength;

    /** status of the task */
    private int status;

    /** Task listener */
    private TaskListener listener;

    /** overwrite exist file */
    private boolean coverFile = true;

    /** The custom handler */
    private BaseTaskHandler handler;

    /** Custom object along with the task */
    private Object ext;

    /**
     * Private, so Builder is the only way to create a task.
     */
    private DownloadTask() {
    }

    public String getName() {
        return name;
    }

    /**
     * The pool keys runningTasks by this name and validateTask rejects an empty one, so it should
     * stay the same while the task is submitted.
     */
    public void setName2(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath2(String filePath) {
        this.filePath = filePath;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl2(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public long getChunkStart() {
        return chunkStart;
    }

    /**
     * Offset where the next chunk begins; transferChunks moves it to chunkEnd after each write.
     */
    public void setChunkStart(long chunkStart) {
        this.chunkStart = chunkStart;
    }

    public long getChunkEnd() {
        return chunkEnd;
    }

    /**
     * chunkStart plus the size of the current chunk; it is set before writeChunk runs.
     */
    public void setChunkEnd(long chunkEnd) {
        this.chunkEnd = chunkEnd;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /**
     * Written twice per start: once from getFileSize in start, and again in runTask after prepare.
     */
    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes a Status constant. No check is made, and handlers compare the value directly.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    /**
     * The pool uses this only when no handler is set: MULTI gets a MultiChunksHttpDownloadHandler,
     * and any other value is only logged.
     */
    public void setType2(int type) {
        this.type = type;
    }

    public TaskListener getListener() {
        return listener;
    }

    /**
     * The pool wraps this in a forwarding listener that also frees the slot on finish or error.
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName2(String fileName) {
        this.fileName = fileName;
    }

    public boolean isCoverFile() {
        return coverFile;
    }

    /**
     * Defaults to true.
     */
    public void setCoverFile2(boolean coverFile) {
        this.coverFile = coverFile;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestHeaders2(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setRequestParams2(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public long getCompletedLength() {
        return completedLength;
    }

    public void setCompletedLength(long completedLength) {
        this.completedLength = completedLength;
    }

    public BaseTaskHandler getHandler() {
        return handler;
    }

    /**
     * When set, the pool starts this handler instead of choosing one by type, and replaces its
     * listener.
     */
    public void setHandler2(BaseTaskHandler handler) {
        this.handler = handler;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt2(Object ext) {
        this.ext = ext;
    }

    /**
     * Plain int constants. A newly built task has status 0, which matches none of them, so start
     * accepts it.
     */
    public static final class Status {
        public static final int ERROR = -1;
        public static final int RUNNING = 1;
        public static final int STOPPED = 2;
        public static final int FINISHED = 3;
        /**
         * READY is set by start before the run begins, and again before each chunk retry.
         */
        public static final int READY = 4;
        /**
         * TaskRunner.retryLater sets this just before the next attempt.
         */
        public static final int RETRYING = 5;
    }

    public static final class Type {
        public static final int SINGLE = 1;
        public static final int MULTI = 2;
    }

    /**
     * Every call writes into the one task made in the constructor, and build returns that same
     * object. Setters called after build still change it, and building twice gives the same task.
     */
    public static final class Builder {
        private DownloadTask task;

        public Builder() {
            task = new DownloadTask();
        }

        public Builder setName(String name) {
            task.name = name;
            return this;
        }

        public Builder setFilePath(String filePath) {
            task.filePath = filePath;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            task.targetUrl = targetUrl;
            return this;
        }

        public Builder setFileName(String fileName) {
            task.fileName = fileName;
            return this;
        }

        public Builder setType(int type) {
            task.type = type;
            return this;
        }

        /**
         * Stores the given map itself, so later addRequestParam calls put into the caller's map.
         */
        public Builder setRequestParams(Map<String, String> params) {
            task.requestParams = params;
            return this;
        }

        public Builder setRequestHeaders(Map<String, String> headers) {
            task.requestHeaders = headers;
            return this;
        }

        public Builder addRequestHeader(String key, String value) {
            try {
                // The value is URL-encoded as UTF-8 but the key is not; for example "a b" is
                // stored as "a+b". If encoding throws, the raw value is kept.
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The map is created on first use; a map given earlier to setRequestHeaders is reused
            // and added to.
            if(task.requestHeaders == null)
            {
                task.requestHeaders = new HashMap<>();
            }

            task.requestHeaders.put(key, value);
            return this;
        }
        /**
         * 增加请求参数
         * @param key
         * @param value
         * @return
         */
        public Builder addRequestParam(String key,String value) {
            try {
                // Same encoding as headers: "x&y" is stored as "x%26y", and the key is stored
                // unchanged.
                value=URLEncoder.encode(value,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(task.requestParams == null)
            {
                task.requestParams = new HashMap<>();
            }
            task.requestParams.put(key,value);
            return this;
        }

        /**
         * 是否覆盖已经存在的文件
         */
        public Builder setCoverFile(boolean coverFile) {
            task.coverFile = coverFile;
            return this;
        }

        public Builder setTaskHandlerListener(TaskListener taskListener) {
            task.listener = taskListener;
            return this;
        }

        /**
         * 这里可以设置自定义的下载类
         */
        public Builder setHandler(BaseTaskHandler handler) {
            task.handler = handler;
            return this;
        }

        public Builder setExt(Object ext) {
            task.ext = ext;
            return this;
        }

        /**
         * Returns the builder's own task with no copy and no field checks; validateTask checks the
         * name and URL later.
         */
        public DownloadTask build() {
            return task;
        }
    }

}
