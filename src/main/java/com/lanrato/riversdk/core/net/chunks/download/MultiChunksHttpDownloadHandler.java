/*
 * Downloads a remote file over HTTP by splitting it into byte ranges that are fetched in parallel
 * and written into one local file, with each range's progress kept in DownloadDatabase so an
 * interrupted download can resume. prepare builds the request URL from the task's parameters,
 * learns the size from a HEAD request and picks the target file. transferChunks then either stores
 * fresh chunk rows and downloads them (divideChunks) or resumes the stored rows (downloadChunks).
 * Each chunk runs as a ChunkDownloadTask on ThreadHelper's pool, counting down a shared
 * CountDownLatch; a failure clears the shared downloadSucceeded flag, and the waiting caller
 * reports onFinished only if the flag is still set. prepare must run before transferChunks,
 * because downloadChunk reads requestUrl and file, which prepare sets.
 */
package com.lanrato.riversdk.core.net.chunks.download;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDatabase;
import com.lanrato.riversdk.core.net.chunks.download.model.DownloadFileInfo;
import com.lanrato.riversdk.core.net.chunks.download.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 分段下载HTTP协议的处理器
 */
public class MultiChunksHttpDownloadHandler extends BaseTaskHandler {

    private static final String TAG = "MultiChunksHttpDownloadHandler";
    /**
     * Chosen in prepare: a path already stored for this URL wins over the task's path, so a
     * resumed download writes into the same file; every chunk thread opens it separately.
     */
    private File file; //下载保存的目标文件
    /**
     * Content-Length from the HEAD request; prepare rejects 0 or less, and divideChunks splits
     * this length into ranges.
     */
    private long fileSize = 0L;//所下载文件的大小
    // 分片是否下载成功
    private volatile boolean downloadSucceeded = false;
    // URL with request parameters, used for the chunk requests
    private String requestUrl;
    /**
     * Read buffer size for a single chunk response, allocated on each downloadChunk call; the
     * chunk length comes from getBufferSize() instead.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;//缓冲大小

    @Override
    protected void reset() {
        // Only file and fileSize are cleared here; requestUrl and downloadSucceeded are
        // overwritten later by prepare and transferChunks.
        super.reset();
        file = null;
        fileSize = 0L;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        String url = getTask().getTargetUrl();
        Map<String, String> requestParams = task.getRequestParams();
        if (requestParams != null) {
            StringBuilder builder = new StringBuilder(url);
            if (!url.contains("?")) {
                builder.append("?");
            }
            for (String key : requestParams.keySet()) {
                builder.append(key).append("=").append(requestParams.get(key)).append("&");
            }
            // Drops the trailing '&'; for a URL without '?' and an empty map it drops the '?' just
            // added, leaving the URL unchanged.
            builder.deleteCharAt(builder.length() - 1);
            url = builder.toString();
        }
        // The task keeps its bare target URL, which stays the key for every database row below,
        // while the extended URL is used for the HTTP requests.
        task.setTargetUrl2(url);
        requestUrl = url;
        // A HEAD request; a failed response gives -1, which the check below rejects.
        fileSize = fetchFileSize(url);
        if (fileSize <= 0) {
            throw new FileNotExistsException("file does not exist，please check your url！！");
        }
        DownloadDatabase db = DownloadDatabase.getInstance();
        // A stored record for this URL means an earlier attempt, so its file path is reused to
        // resume into the same file.
        DownloadFileInfo fileInfo = db.queryFileInfo(task.getTargetUrl());
        if (fileInfo != null) {
            file = new File(fileInfo.getFilePath());
        } else {
            file = new File(task.getFilePath() + File.separator + task.getFileName());
            fileInfo = new DownloadFileInfo(task.getFileName(),
                    file.getAbsolutePath(), task.getTargetUrl(), 0L, fileSize, 0);
            // New record starts with completedSize 0 and status 0.
            DownloadDatabase.getInstance().insertFileInfo(fileInfo);
        }
        // The parent directory must exist before any chunk opens the file in "rw" mode.
        FileUtils.createDirectory(file.getParentFile().getAbsolutePath());
        // A file whose length already equals the remote size and has no unfinished chunk rows
        // counts as complete; it is deleted with its records only when the task allows overwriting.
        if (file.length() == fileSize && fileSize != 0 && !hasPendingChunks(task.getTargetUrl())) {
            //文件已经存在
            if (task.isCoverFile()) {
                file.delete();
                db.deleteTaskByUrl(task.getTargetUrl());
            } else {
                // Stops the task before any range is requested.
                throw new FileAlreadyExistsException();
            }
        }
    }


    /**
     * True when a stored chunk row has fewer completed bytes than its end minus its start; e.g.
     * start 0, end 1048575 and completed 500000 counts as pending. Rows are deleted as chunks
     * finish, so no rows gives false.
     */
    private boolean hasPendingChunks(String url) {
        List<DownloadInfo> chunks = DownloadDatabase.getInstance().queryChunks(url);
        if (chunks == null) {
            return false;
        }
        for (DownloadInfo chunk : chunks) {
            if (chunk.getCompletedSize() < chunk.getEndPosition() - chunk.getStartPosition()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean shouldContinue() {
        // All bytes move through transferChunks and downloadChunk, so this and the read/write
        // hooks below return empty results.
        return false;
    }

    @Override
    protected byte[] readChunk(DownloadTask task) {
        return null;
    }

    @Override
    protected void writeChunk(byte[] buffer, DownloadTask task) {
    }

    /**
     * Downloads one chunk with retries done by recursion: each failure raises retryCount, sleeps
     * retryDelayMs, moves the start past bytes already written and tries again. With maxRetries 2,
     * the third failure (retryCount 3 > 2) goes to onFailure.
     */
    private class ChunkDownloadTask implements Runnable {
        private DownloadInfo chunk;
        private CountDownLatch latch;
        private int maxRetries = 2;
        private int retryCount = 0;
        private long retryDelayMs = 2000L;
        /**
         * Start offset and completed count when the task was built; downloadChunks shifts the
         * start before construction, so these hold the resumed position.
         */
        private final long firstStart;
        private final long firstCompleted;

        public ChunkDownloadTask(DownloadInfo chunk, CountDownLatch latch) {
            this.chunk = chunk;
            this.latch = latch;
            this.firstStart = chunk.getStartPosition();
            this.firstCompleted = chunk.getCompletedSize();
        }

        @Override
        public void run() {
            downloadWithRetry();
        }

        /**
         * Clears the shared flag so the waiting caller skips onFinished, and still counts the
         * latch down so latch.await() returns; the chunk's row is not deleted, so a later run
         * resumes it.
         */
        private void onFailure(Exception e) {
            e.printStackTrace();
            downloadSucceeded = false;
            if (latch != null) {
                latch.countDown();
            }
            if (listener != null) {
                listener.onError(100003, task, e);
            }
        }

        /**
         * Example: a chunk built with start 1048576 and completed 0 fails after 300000 bytes, so
         * the next attempt starts at 1348576; completedSize keeps counting on from 300000. An
         * interrupt during the sleep is printed and the retry still runs.
         */
        private void waitAndRetry() {
            try {
                Thread.sleep(retryDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            chunk.setStartPosition(firstStart + chunk.getCompletedSize() - firstCompleted);
            // Puts the shared task back to READY before the next attempt.
            task.setStatus(DownloadTask.Status.READY);
            downloadWithRetry();
        }

        private void downloadWithRetry() {
            try {
                executeDownload();
            } catch (Exception e) {
                retryCount++;
                if (retryCount > maxRetries) {
                    onFailure(e);
                } else {
                    waitAndRetry();
                }
            }
        }

        /**
         * The row is removed only after every byte of the range is written, so a row left in the
         * table marks an unfinished range; the latch counts down once per chunk, either here or in
         * onFailure.
         */
        private void executeDownload() throws IOException {
            downloadChunk(chunk);
            DownloadDatabase.getInstance().deleteChunk(chunk.getUrl(), chunk.getChunkId());
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    @Override
    protected boolean isTransferOk() {
        // Stays true only if no chunk has failed since divideChunks or downloadChunks set it
        // before starting threads.
        return downloadSucceeded;
    }

    @Override
    protected void transferChunks(DownloadTask task) throws IOException {
        DownloadDatabase db = DownloadDatabase.getInstance();
        boolean isNew = db.isUrlNew(task.getTargetUrl());
        if (isNew) {
            divideChunks(task.getTargetUrl(), fileSize);
        } else {
            List<DownloadInfo> chunks = db.queryChunks(task.getTargetUrl());
            if (chunks == null || chunks.size() == 0) {
                divideChunks(task.getTargetUrl(), fileSize);
            } else {
                for (DownloadInfo downloadInfo : chunks) {
                    if (!downloadInfo.isValid()) {
                        db.deleteChunksByUrl(task.getTargetUrl());
                        divideChunks(task.getTargetUrl(), fileSize);
                        return;
                    }
                }
                downloadChunks(task, chunks);
            }
        }
    }

    /**
     * Example: 2621440 bytes with a 1048576 chunk length gives chunkCount 3 and ranges 0-1048575,
     * 1048576-2097151 and 2097152-2621439, with ids 1, 2 and 3.
     */
    private void divideChunks(String url, long fileSize) throws IOException {
        LogHelper.e(TAG, "divideChunks fileSize=" + fileSize);
        // A file smaller than one chunk length is fetched on the calling thread with no retries,
        // and onFinished runs without checking downloadSucceeded; its chunk row and file record
        // stay in the database.
        if (fileSize < getBufferSize()) {
            DownloadInfo chunk = new DownloadInfo(1, url, 0, fileSize, 0);
            saveChunk(chunk);
            ///当文件的大小小于缓存的时候，不会分段来下载
            downloadChunk(chunk);
            if (listener != null) {
                listener.onFinished(task);
            }
        } else {
            long buffSize = getBufferSize();
            List<DownloadInfo> chunks = new ArrayList<>();
            //向上取整，最后一段可能不足一个缓冲大小
            long chunkCount = fileSize % buffSize == 0
                    ? fileSize / buffSize
                    : fileSize / buffSize + 1;
            final CountDownLatch latch = new CountDownLatch((int) chunkCount);
            int chunkId = 0;
            for (long startIndex = 0; fileSize - startIndex > 0; startIndex += buffSize) {
                chunkId++;
                long endIndex = startIndex + buffSize;
                if (endIndex > fileSize) {
                    endIndex = fileSize;
                }
                // The end is stored as endIndex - 1 because the Range header takes an inclusive
                // end.
                DownloadInfo chunk = new DownloadInfo(chunkId, url, startIndex, endIndex - 1, 0);
                chunks.add(chunk);
            }
            saveChunks(chunks);
            // Set before any thread starts, so a chunk that fails can only clear it.
            downloadSucceeded = true;
            for (DownloadInfo downloadInfo : chunks) {
                ThreadHelper.getInstance().execute(new ChunkDownloadTask(downloadInfo, latch));
            }
            try {
                // If interrupted, the wait ends early and the outcome is judged on the flag as it
                // stands.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isTransferOk() && listener != null) {
                // The chunk rows and the file record are removed only when a listener is set.
                DownloadDatabase.getInstance().deleteTaskByUrl(task.getTargetUrl());
                listener.onFinished(task);
            }
        }
    }

    private void saveChunk(DownloadInfo chunk) {
        DownloadDatabase.getInstance().insertChunk(chunk);
    }

    private void saveChunks(List<DownloadInfo> chunks) {
        DownloadDatabase.getInstance().insertChunks(chunks);
    }

    private void downloadChunks(DownloadTask task, List<DownloadInfo> chunks) {
        int count = chunks.size();
        final CountDownLatch latch = new CountDownLatch(count);
        downloadSucceeded = true;
        for (int i = 0; i < count; i++) {
            DownloadInfo downloadInfo = chunks.get(i);
            // Moves each stored start past its completed bytes so the Range request resumes, e.g.
            // start 1048576 with 200000 done asks from 1248576; this must precede the task's
            // construction, which captures the start.
            downloadInfo.setStartPosition(downloadInfo.getStartPosition() + downloadInfo.getCompletedSize());
            ChunkDownloadTask subDownloadTask = new ChunkDownloadTask(downloadInfo, latch);
            ThreadHelper.getInstance().execute(subDownloadTask);
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.isTransferOk() && listener != null) {
            DownloadDatabase.getInstance().deleteTaskByUrl(task.getTargetUrl());
            listener.onFinished(task);
        }
    }

    // 下载一个分片
    private void downloadChunk(DownloadInfo chunk) throws IOException {
        // Requests the range on requestUrl with the task's headers through createHttpClient(),
        // then writes the body at the chunk's start; after each read the chunk's total goes to the
        // chunk table and the read's length to updateProgress. A non-2xx response throws
        // IOException so ChunkDownloadTask retries.
        LogHelper.e(TAG, "downloadChunk downloadInfo=" + chunk.toString());
        Request.Builder builder = new Request.Builder()
                .url(requestUrl)
                .header("Range", "bytes=" + chunk.getStartPosition() + "-" + chunk.getEndPosition());
        Map<String, String> headerMap = task.getRequestHeaders();
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                builder.addHeader(key, value);
            }
        }
        OkHttpClient httpClient = createHttpClient();
        Call call = httpClient.newCall(builder.build());
        Response response = call.execute();
        if (response.isSuccessful() && response.body() != null) {
            //获取服务器返回的流
            InputStream in = response.body().byteStream();
            if (in == null) {
                // Returns without writing and without an exception.
                return;
            }
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            // Each thread has its own RandomAccessFile and seeks to its own start, so parallel
            // chunks fill separate regions of one file.
            randomAccessFile.seek(chunk.getStartPosition());
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int length = -1;
                while ((length = in.read(buffer)) != -1) {
                    randomAccessFile.write(buffer, 0, length);
                    long completedSize = chunk.getCompletedSize() + length;
                    chunk.setCompletedSize(completedSize);
                    updateChunkProgress(chunk);
                    updateProgress(length);
                }
            } finally {
                randomAccessFile.close();
            }
        } else {
            throw new IOException("Unexpected response code: " + response.code());
        }
    }

    private void updateChunkProgress(DownloadInfo downloadInfo) {
        // One database write per buffer read.
        DownloadDatabase.getInstance().updateCompletedSize(downloadInfo.getUrl(), downloadInfo.getChunkId(), downloadInfo.getCompletedSize());
    }

    @Override
    protected void updateProgress(long length) {
        super.updateProgress(length);
        // The file record receives the length of this single read as completedSize, with status 0.
        DownloadDatabase.getInstance().updateFileProgress(task.getTargetUrl(), length, 0);
    }

    @Override
    protected int getChunkSize() {
        return 0;
    }

    //所下载文件的大小
    @Override
    protected long getFileSize() {
        return fileSize;
    }

    //获取下载文件的大小，请求失败时返回-1
    private long fetchFileSize(String urlStr) throws Exception {
        // Uses the shared client from HttpRequestManager. A non-2xx response gives -1, a 2xx
        // response without Content-Length throws IllegalStateException, and a non-numeric header
        // throws NumberFormatException.
        Request request = new Request.Builder().url(urlStr).head().build();
        Response response = HttpRequestManager.getInstance().getOkHttpClient().newCall(request).execute();
        if (response.isSuccessful()) {
            String headFieldValue = response.header("Content-Length");
            if (headFieldValue == null) {
                throw new IllegalStateException("Please check whether the server supports the HEAD request!");
            }
            long length = Long.parseLong(headFieldValue);
            return length;
        }
        return -1L;
    }

}
