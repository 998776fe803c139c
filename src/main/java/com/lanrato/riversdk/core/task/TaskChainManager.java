/*
 * Builds a graph of ChainTasks with a fluent sequence of calls and runs it driven by task
 * completion. addTask makes a task current, first parking the previous current task in
 * pendingTasks unless that task was linked behind an unfinished one. The dependsOn methods link
 * the current task after tasks that are still in runningTasks. start() or resume() moves the
 * parked tasks into readyQueue and dispatches one. Each finished task calls back onTaskFinished,
 * which drops it from runningTasks, sorts its successors, queues those it was the last predecessor
 * of, and dispatches the next ready task.
 */
package com.lanrato.riversdk.core.task;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A chain manager to execute task
 */
public class TaskChainManager implements TaskExecuteListener {
  private static final String TAG = "IgniterManager";

  /**
   * External listeners are told about a finish before its successors are released.
   */
  private List<TaskExecuteListener> listeners = new ArrayList<TaskExecuteListener>();

  /**
   * Set once the current task is linked behind an unfinished task; queueCurrent then leaves that
   * task out of pendingTasks, because releaseDependent will queue it later.
   */
  private AtomicBoolean pending = new AtomicBoolean(false);

  private ChainTask currentTask;

  /**
   * FIFO queue of tasks with no remaining predecessors; dispatchNext takes one task per call.
   */
  private ConcurrentLinkedQueue<ChainTask> readyQueue = new ConcurrentLinkedQueue<>();

  private List<ChainTask> pendingTasks = new ArrayList<>();

  /**
   * Keyed by task name, so a second task with the same name replaces the first; entries are
   * removed as tasks finish.
   */
  private ConcurrentHashMap<String, ChainTask> runningTasks = new ConcurrentHashMap<>();

  /**
   * A single monitor is shared by every task added to this manager.
   */
  private TaskMonitor taskMonitor = new TaskMonitor();

  // 添加一个新的任务
  public TaskChainManager addTask(ChainTask task) {
    if (task == null) {
      LogHelper.e(TAG, "target task is null!!!");
      return this;
    }
    // 先将当前任务放入等待列表
    queueCurrent();

    // Registering the manager makes the task's run() call back onTaskFinished here.
    task.registerTaskExecuteListener(this);
    task.setMonitor(taskMonitor);
    // The pending flag is reset for each new current task.
    pending.set(false);
    currentTask = task;
    runningTasks.put(currentTask.getTaskName(), currentTask);
    return this;
  }

  /**
   * 为当前的任务添加一个依赖任务
   * 会建立 依赖任务 -> 当前任务 的依赖关系
   *
   * @param task 当前任务的前置任务
   */
  public TaskChainManager dependsOn(ChainTask task) {
    if (currentTask == null) {
      LogHelper.e(TAG, "please add a task first!!!");
      return this;
    }
    if (task == null) {
      LogHelper.e(TAG, "target task is null!!!");
      return this;
    }
    // ConcurrentHashMap.contains tests values, so the argument must be the very object stored
    // under some name; a finished task has already been removed and is rejected here.
    if (!runningTasks.contains(task)) {
      LogHelper.e(TAG, "the dependsOn task[" + task.getTaskName() + "] is finished!!!");
      return this;
    }
    // A finished task is skipped, so the current task is not held back by it.
    if (!task.isFinished()) {
      task.addAfterTask(currentTask);
      pending.set(true);
    }
    return this;
  }

  /**
   * 为当前的任务添加多个依赖任务
   * 会建立 依赖任务 -> 当前任务 的依赖关系
   *
   * @param tasks 当前任务的前置任务
   */
  public TaskChainManager dependsOnAll(ChainTask... tasks) {
    if (null != currentTask) {
      if (tasks != null && tasks.length != 0) {
        ChainTask[] taskArray = tasks;
        int count = tasks.length;

        for(int index = 0; index < count; ++index) {
          ChainTask task = taskArray[index];
          // Each null or unknown element is logged and skipped, and the remaining elements are
          // still processed.
          if (task == null || !runningTasks.contains(task)) {
            LogHelper.e("IgniterManager", "the dependsOn task[" + StringUtils.valueOf(task) + "] is null or finished!!!");
          } else if (!task.isFinished()) {
            task.addAfterTask(currentTask);
            pending.set(true);
          }
        }

        return this;
      } else {
        LogHelper.e("IgniterManager", "target tasks is empty!!!");
        return this;
      }
    } else {
      LogHelper.e("IgniterManager", "please add a task first!!!");
      return this;
    }
  }

  /**
   * 为当前的任务添加一个依赖任务，通过依赖任务的名字指定依赖任务
   * 会建立 依赖任务 -> 当前任务 的依赖关系
   *
   * @param taskName 任务名称
   */
  public TaskChainManager dependsOnName(String taskName) {
    if (currentTask == null) {
      LogHelper.e(TAG, "please add a task first!!!");
      return this;
    }
    // Lookup by name, unlike dependsOn, which checks the task object against the map values.
    if (TextUtils.isEmpty(taskName) || !runningTasks.containsKey(taskName)) {
      LogHelper.w(TAG, "taskName[" + taskName + "] target task finished!!!");
      return this;
    }
    ChainTask task = runningTasks.get(taskName);
    if (task != null && !task.isFinished()) {
      task.addAfterTask(currentTask);
      pending.set(true);
    }
    return this;
  }

  // 将当前task放入等待队列
  private void queueCurrent() {
    // Example: addTask(A); addTask(B).dependsOn(A); start(). A reaches pendingTasks, but B is held
    // back by pending and enters readyQueue only when A finishes.
    if (!pending.get() && currentTask != null) {
      pendingTasks.add(currentTask);
    }
  }

  // 开始执行，先将当前task添加进等待队列，然后再将等待队列添加进待执行队列
  public void start() {
    queueCurrent();
    // Only tasks free of unfinished predecessors are moved here; linked tasks wait in their
    // predecessors' afterTasks.
    readyQueue.addAll(pendingTasks);
    pendingTasks.clear();
    // After this, dependsOn calls only log an error until addTask sets a new current task.
    currentTask = null;
    dispatchNext();
  }

  // 从待执行队列取出一个任务，取到就dispatch，否则等待
  private void dispatchNext() {
    // An empty queue simply returns; the next onTaskFinished dispatches again.
    if (readyQueue.isEmpty()) {
      // 事件驱动自动等待
      return;
    }
    // At most one task is handed to a thread per call; the UI flag chooses between the main thread
    // and a background thread.
    ChainTask nextTask = readyQueue.poll();
    if (nextTask != null) {
      if (nextTask.runOnUiThread()) {
        ThreadHelper.getInstance().runOnMainThread(nextTask);
      } else {
        ThreadHelper.getInstance().runOnBackgroundThread(nextTask);
      }
    }
  }

  // 这里和start方法没区别，把pendingTasks清空, currentTask置空
  public void resume() {
    // Same steps as start().
    queueCurrent();
    readyQueue.addAll(pendingTasks);
    pendingTasks.clear();
    currentTask = null;
    dispatchNext();
  }

  public ChainTask findTask(String taskName) {
    if (!TextUtils.isEmpty(taskName) && runningTasks.containsKey(taskName)) {
      return runningTasks.get(taskName);
    }
    return null;
  }

  public void addListener(TaskExecuteListener listener) {
    listeners.add(listener);
  }

  public void removeListener(TaskExecuteListener listener) {
    if (listener == null || !listeners.contains(listener)) {
      return;
    }
    listeners.remove(listener);
  }

  @Override
  public void onTaskFinished(ChainTask task) {
    LogHelper.e(TAG, "onTaskFinished task=" + task.getTaskName());
    if (!listeners.isEmpty()) {
      for (TaskExecuteListener listener : listeners) {
        listener.onTaskFinished(task);
      }
    }
    // Removing the entry makes later dependsOn or dependsOnName calls treat this task as finished.
    if (runningTasks.containsKey(task.getTaskName())) {
      runningTasks.remove(task.getTaskName());
    }
    // trigger after task
    if (task.hasNext()) {
      // Sorts the successors by descending priority, so priorities 1, 3, 2 become 3, 2, 1 and the
      // highest-priority successor is offered to readyQueue first.
      TaskSorter.sortByPriority(task.getAfterTasks());
      for (ChainTask next : task.getAfterTasks()) {
        releaseDependent(task, next);
      }
    }
    // Dispatches even when the task has no successors, so tasks already waiting in readyQueue
    // still run.
    dispatchNext();
  }

  /**
   * Synchronized on the manager, so predecessors finishing on different threads remove themselves
   * one at a time and only the last removal queues next.
   */
  public synchronized void releaseDependent(ChainTask current, ChainTask next) {
    // An empty list means next has already been released, so it is not queued a second time.
    if (next.getPreTasks().isEmpty()) {
      return;
    }
    next.getPreTasks().remove(current);
    if (next.getPreTasks().isEmpty()) {//next没有前置任务，可以开始执行
      readyQueue.offer(next);
    }
  }

  protected void reset() {
    // Leaves pendingTasks, currentTask and the pending flag as they are.
    listeners.clear();
    runningTasks.clear();
    readyQueue.clear();
  }

}
