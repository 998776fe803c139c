/*
 * Runs purchase tasks one at a time, in arrival order. submit runs a task at once when the pool is
 * idle and queues it otherwise. execute swaps the action's callback for a ProxyPurchaseListener,
 * so a terminal result confirms the purchase, clears runningTask and pulls the next queued task.
 * scheduleTimeout arms a 5-second check on the main looper: a task still waiting then moves to the
 * back of the queue, and the running task is failed with a timeout so the queue advances. dispose
 * ends a running task early by name.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 支付接口调用任务的任务池
 * 内置支付流程的任务池处理
 *
 * 特性包括：
 * 1、先进先出
 * 2、超时未被执行，自动顺延
 * 3、总数量没有限制
 */
public class PurchaseTaskPool {

    private static final String TAG = "PurchaseTaskPool";

    private static volatile PurchaseTaskPool instance = null;

    /**
     * Lock-free FIFO of tasks waiting for runningTask to finish, with no size limit.
     */
    private final ConcurrentLinkedQueue<PurchaseTask> waitingQueue = new ConcurrentLinkedQueue<PurchaseTask>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * null means the pool is idle. volatile so that reads outside synchronized methods, as in
     * dispose and TimeoutTask, see the latest value.
     */
    private volatile PurchaseTask runningTask;

    public static PurchaseTaskPool getInstance() {
        if (null == instance) {
            synchronized (PurchaseTaskPool.class) {
                if (null == instance) {
                    instance = new PurchaseTaskPool();
                }
            }
        }
        return instance;
    }

    private PurchaseTaskPool() {
    }


    /**
     * synchronized so that checking runningTask and choosing between queueing and running happen
     * as one step against other submits and onTimeout.
     */
    public synchronized void submit(PurchaseTask task) {
        if (task == null) {
            LogHelper.e(TAG, "PurchaseTask is null!!");
            return;
        }
        if (runningTask != null) {
            waitingQueue.offer(task);
            LogHelper.e(TAG, "PurchaseTask[" + runningTask.getName() + "] is running!!");
            LogHelper.e(TAG, "PurchaseTask[" + task.getName() + "] add waitingQueue!!");
        } else {
            execute(task);
        }
    }


    private void execute(final PurchaseTask task) {
        LogHelper.i(TAG, "PurchaseTask[" + task.getName() + "] run!!");
        runningTask = task;
        PurchaseAction action = task.getAction();
        PurchaseCallback purchaseCallback = action.getCallback();
        // The original callback lives inside the proxy, so the caller still gets each result while
        // the pool learns when the task ends.
        action.setCallback(new ProxyPurchaseListener(task, purchaseCallback));
        if (task.runOnWorkThrad()) {
            ThreadHelper.getInstance().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        } else {
            ThreadHelper.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        }
    }


    private void dispatchNext() {
        if (!waitingQueue.isEmpty()) {
            // poll can still return null if another thread emptied the queue after the isEmpty
            // check.
            PurchaseTask task = waitingQueue.poll();
            if (task != null) {
                LogHelper.i(TAG, "dispatchTask[" + task.getName() + "] ready to run!!");
                // Goes through submit rather than execute, so if another task has started in the
                // meantime this one is queued again at the tail.
                submit(task);
            }
        } else {
            LogHelper.i(TAG, "dispatchTask the queue is empty!!");
        }
    }

    private void onTaskFinished(PurchaseTask task) {
        if (task == null) {
            LogHelper.i(TAG, "onFinished but PurchaseTask is null!!");
            return;
        }
        LogHelper.i(TAG, "PurchaseTask[" + task.getName() + "] finished!!");
        PurchaseAction action = task.getAction();
        // Confirms the purchase with the application context on every finish, whether the proxy
        // saw success, failure, error or cancel.
        action.confirmPurchase(RiverSDKApplicationProxy.getApplication());

        // Only the running task, or a finish while the pool is idle, clears runningTask and
        // dispatches; a late callback from an earlier task leaves the current one alone.
        if (runningTask == null || task.equals(runningTask)) {
            runningTask = null;
            dispatchNext();
        }
    }


    private synchronized void onTimeout(PurchaseTask task) {
        if (task == null) {
            return;
        }
        // Remove-then-add moves the timed-out task to the tail, behind tasks that arrived after
        // it.
        waitingQueue.remove(task);
        waitingQueue.add(task);
        //把当前运行的任务强制结束
        //并把下一个任务调度执行
        if (runningTask != null) {
            LogHelper.w(TAG, "PurchaseTask[" + runningTask.getName() + "] force finishing!!");
            PurchaseCallback listener = runningTask.getAction().getCallback();
            if (listener instanceof ProxyPurchaseListener) {
                ProxyPurchaseListener proxy = (ProxyPurchaseListener) listener;
                // onFailure runs while forced is still false, so the caller gets the timeout
                // failure and the proxy's normal path confirms the purchase and dispatches the
                // next task. Once forceFinished is set, anything the stopped task reports later is
                // only logged.
                proxy.onFailure(0, "timeout!!force finishing.");
                proxy.forceFinished();
            } else {
                listener.onFailure(0, "timeout!!force finishing.");
            }
        } else {
            // Nothing is running, so the queue is dispatched directly.
            dispatchNext();
        }
    }

    /**
     * 打断当前运行中且同名的任务
     *
     * @param taskName 任务名
     */
    public void dispose(String taskName) {
        if (StringUtils.isEmpty(taskName)) {
            LogHelper.w(TAG, "disposeTask but taskName is empty!!");
            return;
        }
        LogHelper.i(TAG, "disposeTask taskName=" + taskName);
        LogHelper.i(TAG, "runningTask=" + (runningTask == null ? "NULL" : runningTask.getName()));
        // Only a running task whose name matches exactly is interrupted; queued tasks with that
        // name are left alone.
        if (runningTask != null && runningTask.getName().equals(taskName)) {
            PurchaseAction action = runningTask.getAction();
            // An action already marked completed is skipped, so dispose never reports a second
            // result for a finished purchase.
            if (action != null && !action.isCompleted()) {
                LogHelper.i(TAG, "purchase met exception!! force finish and callback onCancel!!");
                //标记任务已经完成
                action.markCompleted();
                //取消支付
                PurchaseCallback callback = action.getCallback();
                if (callback != null) {
                    callback.onFailure(10003, "app into background");
                }
                //强制一些已经做超时处理的可以永远不用再回调了
                if (callback instanceof ProxyPurchaseListener) {
                    ((ProxyPurchaseListener) callback).forceFinished();
                }
                //清理掉
                action.setSilent(true);
                runningTask = null;

                dispatchNext();
            }
        } else {
            LogHelper.w(TAG, "runningTask is null!! or taskName not match！！");
        }
    }


    private class ProxyPurchaseListener implements PurchaseCallback {

        /**
         * The caller's original callback; when null, results only advance the pool.
         */
        private PurchaseCallback listener;
        /**
         * Held weakly so the proxy does not keep a task reachable; a cleared reference makes
         * onTaskFinished log and return.
         */
        private WeakReference<PurchaseTask> taskRef;

        /**
         * Set by a timeout or dispose; from then on every callback is logged and dropped instead
         * of reaching the caller or finishing the task again.
         */
        private boolean forced = false;

        public ProxyPurchaseListener(PurchaseTask task, PurchaseCallback listener) {
            this.listener = listener;
            taskRef = new WeakReference<PurchaseTask>(task);
        }

        public void forceFinished() {
            forced = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            if (forced) {
                if (taskRef.get() != null) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + taskRef.get().getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + taskRef.get().getName() + "] onFailure code=" + code + " msg=" + msg);
                }
            } else {
                if (listener != null) {
                    listener.onFailure(code, msg);
                }
                onTaskFinished(taskRef.get());
            }
        }

        @Override
        public void onCancel() {
            if (forced) {
                if (taskRef.get() != null) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + taskRef.get().getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + taskRef.get().getName() + "] onCancel");
                }
            } else {
                if (listener != null) {
                    listener.onCancel();
                }
                onTaskFinished(taskRef.get());
            }
        }

        @Override
        public void onError(int code, String msg, Map map) {
            if (forced) {
                if (taskRef.get() != null) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + taskRef.get().getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + taskRef.get().getName() + "] onError code=" + code + " msg=" + msg);
                }
            } else {
                if (listener != null) {
                    listener.onError(code, msg, map);
                }
                onTaskFinished(taskRef.get());
            }
        }

        @Override
        public void onSuccess(Object obj) {
            if (forced) {
                if (taskRef.get() != null) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + taskRef.get().getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + taskRef.get().getName() + "] onSuccess");
                }
            } else {
                if (listener != null) {
                    listener.onSuccess(obj);
                }
                onTaskFinished(taskRef.get());
            }
        }
    }


    public void scheduleTimeout(PurchaseTask task) {
        // Each call posts its own check, so a task scheduled twice is checked twice.
        mainHandler.postDelayed(new TimeoutTask(task), TimeoutTask.TIMEOUT_MS);
    }


    private class TimeoutTask implements Runnable {

        /**
         * Delay in milliseconds before a still-waiting task counts as stuck.
         */
        public static final int TIMEOUT_MS = 5000;

        private WeakReference<PurchaseTask> taskRef;

        public TimeoutTask(PurchaseTask task) {
            taskRef = new WeakReference<PurchaseTask>(task);
        }

        @Override
        public void run() {
            try {
                // The check stops if the task has been collected, has become the running task or
                // has left the queue, so only a task still waiting after 5000 ms reaches
                // onTimeout.
                if (taskRef == null || taskRef.get() == null) {
                    return;
                }
                if (taskRef.get().equals(runningTask)) {
                    return;
                }
                if (!waitingQueue.contains(taskRef.get())) {
                    return;
                }

                onTimeout(taskRef.get());
            } catch (Exception e) {
                // Exceptions are printed and swallowed so that a failing check does not propagate
                // out of this main-looper callback.
                e.printStackTrace();
            }

        }
    }

}
