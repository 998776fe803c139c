/*
 * Runs one download task as a fixed sequence of steps that subclasses fill in: start marks the
 * task READY and hands a TaskRunner to the executor, or runs it on the calling thread when there
 * is no executor. The runner validates the task and calls runTask, which calls prepare, checks
 * getFileSize, then repeats readChunk, getChunkSize and writeChunk until the chunk size is 0 or
 * -1. An exception thrown from any step reaches TaskRunner.attempt, which waits and tries again
 * unless the exception type is final, the same class and message was already seen, or the retry
 * limit is passed. Status changes and listener callbacks follow each outcome, and reset clears the
 * task and error history when runTask returns normally or on cancel.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 下载任务处理基类
 *
 */
public abstract class BaseTaskHandler {

    private static final String logTag = "BaseTaskHandler";

    //默认2M大小的缓存
    protected static final int bufferSize = 2 * 0x400 * 0x400;

    //当前任务对象
    protected DownloadTask task;

    /** 全局上下文 */
    protected Context context;

    /** 任务监听器 */
    protected TaskListener listener;

    /** 停止标识位 */
    protected volatile boolean stopped = false;

    /**
     * Guards downloadedBytes together with the onProgress call, so concurrent updateProgress calls
     * add and report in order.
     */
    protected final Object progressLock = new Object();
    /**
     * Running byte total for progress reports; only updateProgress changes it.
     */
    protected volatile long downloadedBytes = 0;

    /** 超时时间(/s) */
    private static final int timeoutSeconds = 300;

    /** 最大重试次数 */
    private static final int maxRetries = 3;

    /** 当前已重试次数 */
    private volatile int retryCount = 0;

    /**
     * Replaced by a fresh TaskRunner on every start; cancel stops whichever runner is current.
     */
    protected TaskRunner runner;

    /**
     * When this is null, start runs the whole download on the calling thread.
     */
    private ExecutorService executor;

    /**
     * Remembers retryable exceptions already seen, so a repeat of the same class and message ends
     * retrying; reset empties it.
     */
    private final ExceptionCache errorHistory;

    /**
     * 2 * 0x400 * 0x400 is 2,097,152 bytes; subclasses can override this to return another size.
     */
    protected int getBufferSize() {
        return BaseTaskHandler.bufferSize;
    }

    protected BaseTaskHandler() {
        runner = new TaskRunner();

        // The shared ThreadHelper executor is the default, so start is asynchronous unless
        // setExecutor(null) is called first.
        executor = ThreadHelper.getInstance().getExecutor();

        errorHistory = new ExceptionCache();
    }

    /**
     * 设置线程执行器
     * @param executor
     */
    public void setExecutor(ExecutorService executor) {
        // start reads this once when it dispatches the runner, so the executor has to be set
        // before start.
        this.executor = executor;
    }

    /**
     * 设置任务监听器
     *
     * @param listener
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * 读写数据
     *
     * @param task
     * @throws Exception
     */
    private void runTask(DownloadTask task) throws Exception {
        // 连接服务器并设置相关信息
        task.setStatus(DownloadTask.Status.RUNNING);

        // prepare runs first, so getFileSize here sees whatever state prepare set; start has
        // already called getFileSize once, before prepare.
        prepare(task);

        long fileSize = getFileSize();
        // A size of 0 or less reports code 100007 with a FileNotExistsException and returns
        // normally. Nothing is thrown, so attempt does not retry.
        if (fileSize <= 0) {
            stopped = true;
            task.setStatus(DownloadTask.Status.ERROR);
            if (listener != null) {
                listener.onError(100007, task, new FileNotExistsException());
            }
            reset();
            return;
        }

        task.setTotalLength(getFileSize());
        if (listener != null) {
            listener.onStart(task);
        }

        // An exception from the chunk loop skips the status change, the callbacks and reset below,
        // and goes to TaskRunner.attempt.
        transferChunks(task);

        // isTransferOk returns true by default, so a loop that ends on a chunk size of 0 or -1
        // gives FINISHED and onFinished; false gives ERROR and code 100000.
        if (isTransferOk()) {
            task.setStatus(DownloadTask.Status.FINISHED);
            if (listener != null)
                listener.onFinished(task);
        } else {
            task.setStatus(DownloadTask.Status.ERROR);
            if (listener != null)
                listener.onError(100000, this.task, new Exception("network error!!"));
        }

        reset();
    }

    /**
     * Hook checked after each chunk is written; returning false sets ERROR, reports 100003 and
     * ends the loop.
     */
    protected boolean shouldContinue() {
        return true;
    }

    protected boolean isTransferOk() {
        return true;
    }

    protected void transferChunks(DownloadTask task) throws Exception {
        //这里需要循环读取下载的数据
        while (!stopped) {

            //读取分块数据
            byte[] chunkData = readChunk(task);
            // getChunkSize is read after readChunk, so it must describe the chunk that call just
            // returned.
            long contentLength = getChunkSize();
            LogHelper.e(logTag, "=================== chunkSize = " + contentLength);

            //如果返回分块的contengLength=-1，这表示读取到文件末尾了
            //如果分块写入内容大小=0,则表示下载结束
            if (contentLength == -1 || contentLength == 0) {
                // A chunk size of 0 or -1 ends the loop before writeChunk, so the data from that
                // last read is never written.
                stopped = true;
                break;
            }

            /** 整个分块的最后的位置 */
            long contentEnd = task.getChunkStart() + contentLength;
            // Example: with chunkStart 4096 and a chunk size of 1024, chunkEnd becomes 5120; after
            // the write, the next pass starts at 5120 and completedLength is 5120.
            task.setChunkEnd(contentEnd);

            //写入分块数据
            writeChunk(chunkData, task);

            if (!shouldContinue()) {
                task.setStatus(DownloadTask.Status.ERROR);
                if (null != listener) {
                    listener.onError(100003, task, new Exception("network error!!"));
                }

                stopped = true;
                break;
            }

            //前一个块数据的结束地址 就是后一个块数据的起始地址
            task.setChunkStart(task.getChunkEnd());

            // completedLength follows the end of the last written chunk; it is separate from
            // downloadedBytes.
            task.setCompletedLength(task.getChunkEnd());
            task.setStatus(DownloadTask.Status.RUNNING);
        }
    }

    /**
     * 开始执行任务
     *
     * @param task
     */
    public void start(DownloadTask task) {
        // Locking the handler stops two start calls from both passing the READY/RUNNING check.
        // With no executor, the lock is held for the whole download.
        synchronized (this) {
            // The task is assigned before the check, so the handler holds the new task even when
            // the exception is thrown.
            this.task = task;
            if (DownloadTask.Status.READY == this.task.getStatus()
                    || this.task.getStatus() == DownloadTask.Status.RUNNING) {
                throw new IllegalStateException("current handler already started ...");
            }

            this.stopped = false;
            this.task.setStatus(DownloadTask.Status.READY);
            this.task.setTotalLength(getFileSize());

            if (listener != null)
                listener.onReady(this.task);
            // A new runner starts with its own stop flag cleared, so a runner stopped by an
            // earlier cancel does not block this run.
            runner = new TaskRunner();
            if (executor != null) {
                // With an executor the run is asynchronous; READY and onReady are sent before it.
                executor.execute(runner);
            } else {
                // Without an executor the whole download runs here, after the status becomes
                // READY.
                runner.run();
            }
        }
    }

    /**
     * 停止下载任务
     */
    public void cancel() {
        // A null task, which is what reset leaves, and a task already STOPPED, FINISHED or ERROR
        // are left alone.
        if (task == null || DownloadTask.Status.STOPPED == task.getStatus()
                || DownloadTask.Status.FINISHED == task.getStatus()
                || DownloadTask.Status.ERROR == task.getStatus()) {
            return;
        }
        // The handler flag ends the chunk loop at its next check and the runner flag blocks a
        // pending retry; a readChunk or writeChunk already in progress runs on until it returns.
        this.stopped = true;
        task.setStatus(DownloadTask.Status.STOPPED);
        runner.stop();
        if (listener != null)
            listener.onStop(task);
        reset();
    }

    /**
     * Callers pass only the new bytes. The running total and getFileSize go to onProgress inside
     * the lock, so reports keep their order.
     */
    protected void updateProgress(final long increment) {
        synchronized (progressLock) {
            downloadedBytes += increment;
            if (listener != null) {
                listener.onProgress(downloadedBytes, getFileSize());
            }
        }
    }

    /**
     * Total size of the file; runTask treats 0 or less as a missing file.
     */
    protected abstract long getFileSize();
    /**
     * Size of the chunk from the last readChunk; 0 or -1 means there is no more data.
     */
    protected abstract int getChunkSize();
    protected abstract byte[] readChunk(final DownloadTask task) throws Exception;
    protected abstract void writeChunk(byte[] data, final DownloadTask task) throws Exception;
    /**
     * Called at the start of each run, before the size check; its exceptions follow the retry
     * rules in attempt.
     */
    protected abstract void prepare(final DownloadTask task) throws Exception;

    /**
     * Defaults to 300 seconds and is used for the connect, read and write timeouts in
     * createHttpClient.
     */
    protected int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    protected OkHttpClient createHttpClient() {
        // newBuilder starts from the shared HttpRequestManager client's settings; only the three
        // timeouts are replaced.
        OkHttpClient.Builder builder = HttpRequestManager.getInstance().getOkHttpClient().newBuilder();
        builder.connectTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        builder.writeTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        builder.readTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * 重置本对象
     */
    protected void reset() {
        task = null;
        // Also sets stopped, so the chunk loop would exit at once until start clears the flag
        // again.
        stopped = true;
        errorHistory.clear();
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    public int getType() {
        // Reads from the current task, so it needs one to be set; after reset, task is null.
        return task.getType();
    }

    /**
     * 断点续传的处理
     * @param e
     * @return
     */
    protected boolean isRetryable(final Exception e) {
        // These four exception types go straight to handleError. Every other exception may be
        // retried, including NetException and runtime exceptions.
        return  !(e instanceof FileAlreadyExistsException) &&
                !(e instanceof FileNotExistsException) &&
                !(e instanceof ServerReturnException) &&
                !(e instanceof FileNotFoundException);
    }

    protected int getRetryCount() {
        return retryCount;
    }

    /** 子类可覆盖，默认返回0 */
    protected long getInitialOffset() {
        return 0;
    }

    private void validateTask() {
        // This runs at the start of every attempt. Its IllegalArgumentException is retryable, so
        // the first one is recorded and retried after the delay, and the identical second one ends
        // the task through handleError.
        if (TextUtils.isEmpty(this.getTask().getTargetUrl())) {
            throw new IllegalArgumentException("TargetUrl can not be a null value!!");
        }
        if (TextUtils.isEmpty(this.getTask().getName())) {
            throw new IllegalArgumentException("name can not be a null value!");
        }
    }

    /**
     * 任务执行封装类
     */
    class TaskRunner implements Runnable {

        /**
         * Separate from the handler's stopped flag, and checked only when an attempt begins.
         */
        private volatile boolean stopped = false;

        /** 每次重试的延迟时间 (毫秒) */
        private long retryDelayMs = 2000;

        @Override
        public void run() {
            this.attempt();
        }

        public void stop() {
            this.stopped = true;
        }

        /**
         * Reports code 100004 with the original exception. It sets the handler's stopped flag
         * whether or not the status was changed.
         */
        private void handleError(final Exception e) {
            e.printStackTrace();
            // task is read once into a local, so the null check and the calls below use the same
            // object even if reset runs on another thread.
            final DownloadTask current = task;
            if (current != null && current.getStatus() != DownloadTask.Status.STOPPED) { //当任务被手动停止时，不再修改任务状态
                current.setStatus(DownloadTask.Status.ERROR);
                if (listener != null) {
                    listener.onError(100004, current, e);
                }
            }

            BaseTaskHandler.this.stopped = true;
        }

        /**
         * Waits retryDelayMs (2000 ms) on the runner's own thread, sets RETRYING and calls attempt
         * again recursively. An interrupt only cuts the wait short.
         */
        private void retryLater() {
            try {
                Thread.sleep(retryDelayMs);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            task.setStatus(DownloadTask.Status.RETRYING);
            this.attempt();
        }

        /**
         * Worked case with maxRetries 3: distinct retryable errors raise retryCount to 1, 2 and 3
         * and are retried; the fourth raises it to 4, which is over the limit, and ends in
         * handleError. An error matching an earlier one ends the task before the count changes.
         */
        private void attempt() {
            if (stopped)
                return;

            try {
                validateTask();
                runTask(task);
            } catch (Exception e) {
                if (!isRetryable(e)) {
                    handleError(e);
                    return;
                }

                if (errorHistory.contains(e)) {
                    handleError(e);
                    return;
                } else {
                    errorHistory.put(e);
                }

                if (++retryCount > maxRetries) {
                    handleError(e);
                    return;
                }

                // After a cancel the status is STOPPED, or task is null once reset has run; either
                // way no retry is scheduled.
                if (task == null || task.getStatus() == DownloadTask.Status.STOPPED) {
                    handleError(e);
                    return;
                }

                retryLater();
            }
        }
    }

    public static class NetException extends Exception {

        public NetException() {
            super("network error!");
        }

        public NetException(final String msg) {
            super(msg);
        }
    }

    /** Exception when server return the response that Ok is false */
    public static class ServerReturnException extends Exception {
        public ServerReturnException(String msg) {
            super(msg);
        }
    }

    /**
     * runTask passes this to onError when the size is 0 or less; if a subclass throws it, it is
     * not retried.
     */
    public static class FileNotExistsException extends Exception {
        public FileNotExistsException() {
            super("file does not exist!!");
        }

        public FileNotExistsException(final String msg) {
            super(msg);
        }
    }

    public static class FileAlreadyExistsException extends Exception {
        public FileAlreadyExistsException() {
            super("file is already exists!!");
        }
    }

    /**
     * Matches an exception by identity first, then by exact class and message, so two separate
     * exceptions with the same text count as one error.
     */
    private static class ExceptionCache {

        private ArrayList<Exception> errors;

        public ExceptionCache() {
            errors = new ArrayList<>();
        }

        /**
         * Example: IOException("timeout") matches an earlier IOException("timeout") but not a
         * subclass of it with the same message, because the classes must be equal.
         */
        public boolean contains(final Exception e) {
            if (e == null) {
                return false;
            } else if (errors == null || errors.size() == 0) {
                return false;
            } else if (errors.contains(e)) {
                return true;
            } else {
                for (final Exception old : errors) {
                    // Compares class and message; null messages are treated as equal to each other.
                    if (old.getClass() == e.getClass() && TextUtils.equals(old.getMessage(), e.getMessage())) {
                        return true;
                    }
                }

                return false;
            }
        }

        /**
         * Skips only the same instance; attempt calls this only after contains has returned false.
         */
        public void put(final Exception e) {
            if (!errors.contains(e)) {
                errors.add(e);
            }
        }

        public void remove(final Exception e) {
            if (errors.contains(e)) {
                errors.remove(e);
            }
        }

        public void clear() {
            if (errors != null && errors.size() > 0) {
                errors.clear();
            }
        }
    }
}
