/*
 * Admits download tasks by name, runs up to maxConcurrent of them through their handlers, and
 * queues the rest. A queued task starts whenever a running one finishes or fails. runningTasks
 * holds the names of both running and queued tasks so a duplicate name is refused, activeCount
 * counts started tasks, and waitingQueue keeps the queued ones in arrival order. Each started
 * handler gets a ForwardingListener, whose onFinished and onError remove the name, lower the count
 * and call runNext. The instance is a lazy singleton with limits 3 and 6, and init separately sets
 * up the download and log databases.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.net.chunks.download.MultiChunksHttpDownloadHandler;
import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDatabase;
import com.lanrato.riversdk.core.upload.db.LogDao;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class NetTaskPoolExecutor {

    private static final String TAG = "NetTaskPoolExecutor";

    private volatile int maxConcurrent;

    private volatile int maxQueued;

    /**
     * Raised on each dispatch and lowered in the finish and error callbacks; submit compares it
     * with both limits.
     */
    private AtomicInteger activeCount = new AtomicInteger(0);

    private final BlockingQueue<DownloadTask> waitingQueue;
    private final ConcurrentHashMap<String, DownloadTask> runningTasks;
    private final ExecutorService executor;

    /**
     * volatile, so the double-checked getInstance never hands out a partly built object.
     */
    private static volatile NetTaskPoolExecutor instance;

    private NetTaskPoolExecutor(int maxConcurrent, int maxQueued, ExecutorService executor) {
        this.maxConcurrent = maxConcurrent;
        this.maxQueued = maxQueued;
        this.executor = executor;
        this.waitingQueue = new LinkedBlockingQueue<>();
        this.runningTasks = new ConcurrentHashMap<>();
    }

    /** Return the single instance */
    public static NetTaskPoolExecutor getInstance() {
        if (instance == null) {
            synchronized (NetTaskPoolExecutor.class) {
                if (instance == null) {
                    instance = new NetTaskPoolExecutor();
                }
            }
        }

        return instance;
    }

    /** custom method, just for db init */
    public static void init(final Context context) {
        // Only the application context is passed on, whatever Context the caller gives.
        DownloadDatabase.init(context.getApplicationContext());
        LogDao.init(context.getApplicationContext());
    }

    private NetTaskPoolExecutor() {
        this(3, 6);
    }

    private NetTaskPoolExecutor(int maxConcurrent, int maxQueued) {
        this(maxConcurrent, maxQueued, ThreadHelper.getInstance().getExecutor());
    }

    /**
     * With the defaults, the first three tasks start at once because activeCount 0, 1 and 2 is
     * below 3. A fourth, with activeCount 3, is queued because 3 is below 6. A task submitted when
     * activeCount is 6 or more is dropped with a log line and no callback.
     */
    public void submit(DownloadTask task)
    {
        if(task == null)
        {
            LogHelper.e(TAG, "Task is null!!");
            return;
        }

        if(runningTasks.containsKey(task.getName()))
        {
            String sErrMsg = "Task["+task.getName()+"] is running!!";
            LogHelper.e(TAG, sErrMsg);

            if(null != task.getListener())
            {
                // A refused duplicate is reported with code 100001 straight to the task's own
                // listener, and the counts stay as they are.
                task.getListener().onError(100001, task, new Exception(sErrMsg));
            }

            return;
        }

        // The name is added before dispatch because, with no executor, start runs the whole
        // download here and its finish callback removes the name before dispatch returns.
        runningTasks.put(task.getName(), task);

        if (activeCount.get() < maxConcurrent) {

            dispatch(task);
            activeCount.getAndIncrement();

        } else if (activeCount.get() < maxQueued) {

            waitingQueue.offer(task);

        } else {

            runningTasks.remove(task.getName());
            warnBusy();
        }
    }

    private void warnBusy() {
        LogHelper.e(TAG, "please wait a minutes!!");
    }

    /**
     * A handler set on the task takes precedence; otherwise only MULTI gets a new
     * MultiChunksHttpDownloadHandler. start throws IllegalStateException for a task already READY
     * or RUNNING, and that exception reaches the caller.
     */
    private void dispatch(DownloadTask task) {
        if(task.getHandler() != null)
        {
            BaseTaskHandler handler = task.getHandler();
            handler.setListener(new ForwardingListener(task.getListener()));
            handler.start(task);

            return;
        }

        if(task.getType() == DownloadTask.Type.MULTI)
        {
            MultiChunksHttpDownloadHandler handler = new MultiChunksHttpDownloadHandler();
            handler.setListener(new ForwardingListener(task.getListener()));
            handler.start(task);
        }
        else
        {
            LogHelper.e(TAG, "please set a handler in Task["+task.getName()+"]");
        }
    }

    /**
     * Wraps the task's listener, which may be null, and adds the pool's bookkeeping to the finish
     * and error callbacks.
     */
    private class ForwardingListener implements TaskListener {

        private TaskListener listener;

        public ForwardingListener(TaskListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReady(DownloadTask task) {
            if(listener != null) listener.onReady(task);
        }

        @Override
        public void onStart(DownloadTask task) {
            if(listener != null) listener.onStart(task);
        }

        @Override
        public void onStop(DownloadTask task) {
            if(listener != null) listener.onStop(task);
        }

        @Override
        public void onError(int code, DownloadTask task, Exception e) {
            // An error frees the slot and starts the next queued task, as onFinished does.
            if(listener != null) listener.onError(code, task, e);
            runningTasks.remove(task.getName());
            activeCount.getAndDecrement();

            runNext();
        }

        @Override
        public void onProgress(long loaded, long total) {
            if(listener != null) listener.onProgress(loaded, total);
        }

        @Override
        public void onFinished(DownloadTask task) {
            // The user listener runs before the name is removed, so resubmitting the same name
            // from inside onFinished is still refused.
            if(listener != null) listener.onFinished(task);
            runningTasks.remove(task.getName());
            activeCount.getAndDecrement();

            //执行下一个等待的任务
            runNext();
        }
    }

    private void runNext()
    {
        // Runs on whichever thread delivered the callback; poll can still return null if another
        // caller took the last task after isEmpty.
        if(!waitingQueue.isEmpty())
        {
            // A dispatched queued task takes the slot freed by the finished task, so it is counted.
            DownloadTask newTask = waitingQueue.poll();
            if(newTask != null)
            {
                activeCount.getAndIncrement();
                dispatch(newTask);
            }
        }
    }

}
