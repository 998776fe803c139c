/*
 * Represents one asynchronous unit of work that is run as a Runnable on a pool thread or the main
 * thread and is linked into a dependency graph. addAfterTask records each edge on both sides: the
 * successor goes into this task's afterTasks, and this task goes into the successor's preTasks.
 * run() wraps the subclass's execute() with state changes from IDLE to RUNNING to FINISHED and
 * with monitor start/end reports. It then calls the registered TaskExecuteListeners before
 * recycle() empties both lists, so listeners see the successors only while handling
 * onTaskFinished.
 */
package com.lanrato.riversdk.core.task;

import android.os.Looper;
import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

//此类通过继承Runnable接口实现任务的描述；异步任务，在线程池中执行
public abstract class ChainTask implements Runnable {
  private static final String TAG = "Task";

  //前置依赖任务列表（只有当该列表中所有任务都执行完毕后，当前任务才能执行）
  private volatile ArrayList<ChainTask> preTasks = new ArrayList<ChainTask>();
  //后继任务列表（可以有多个后继任务在等待当前任务执行完毕）
  private volatile ArrayList<ChainTask> afterTasks = new ArrayList<ChainTask>();

  //本任务执行时所在线程的优先级
  private int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;

  //本任务的执行优先级（只用在同一个链中任务执行的优先级，不同链中任务正常执行）
  private int taskPriority = 2;

  //本任务是否需要在UI线程执行
  private boolean runOnUiThread = false;

  //用来标记本任务的状态（IDLE, RUNNING, FINISHED）
  private AtomicInteger taskState = new AtomicInteger(TaskState.IDLE);
  private String taskName;
  /**
   * May stay null; run() then skips both monitor callbacks.
   */
  protected TaskMonitor monitor;
  // 任务执行监听器
  protected List<TaskExecuteListener> taskExecuteListeners = new ArrayList<>();

  /**
   * priority is read only by TaskSorter, which orders sibling successors with the higher value
   * first.
   */
  public ChainTask(String taskName, int priority, boolean runOnUiThread) {
    this.taskPriority = priority;
    this.taskName = taskName;
    this.runOnUiThread = runOnUiThread;
  }

  public ChainTask(String taskName) {
    // Defaults to priority 2, a pool thread, and the background thread priority from the field
    // initializer.
    this(taskName, 2, false);
  }

  public boolean runOnUiThread() {
    return runOnUiThread;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public String getTaskName() {
    return taskName;
  }

  public int getThreadPriority() {
    return threadPriority;
  }

  public void setThreadPriority(int threadPriority) {
    this.threadPriority = threadPriority;
  }

  public int getTaskPriority() {
    return taskPriority;
  }

  public void setMonitor(TaskMonitor monitor) {
    this.monitor = monitor;
  }

  //ChainTask之间可以组成链状，也可以组成环状，当task节点与before或after关联起来的时候，会同时产生相应的依赖关系
  protected synchronized void addAfterTask(ChainTask task) {
    // A null successor is ignored, so no half-made edge is recorded.
    if (task == null) {
      return;
    }
    //组成链状or环状
    //当前任务将task作为它的后继任务（这里后继任务的执行顺序是按照调用addAfterTask按照时间先后来保证的，
    //也可以按照taskPriority来进行排序）
    afterTasks.add(task);
    //将当前任务作为它后继任务的前置任务（同理，前置任务的执行顺序是按照调用addPreTask先后时间来保证的；
    //也可以按照taskPriority来进行排序）
    task.addPreTask(this);
  }

  //用于同时添加多个后继任务
  protected synchronized void addAfterTask(ChainTask... tasks) {
    // An empty or null varargs call does nothing; each element goes through the single-task
    // version, which skips nulls.
    if (tasks == null || tasks.length == 0) {
      return;
    }
    for (ChainTask task : tasks) {
      addAfterTask(task);
    }
  }

  //取消后继任务
  protected synchronized void removeAfterTask(ChainTask task) {
    // An unlinked task is ignored; otherwise the edge is removed on both sides, mirroring
    // addAfterTask.
    if (task == null || !afterTasks.contains(task)) {
      return;
    }
    afterTasks.remove(task);
    task.removePreTask(this);
  }

  protected synchronized void addPreTask(ChainTask task) {
    // There is no duplicate check: calling addAfterTask(t) twice stores t twice in afterTasks and
    // this task twice in t's preTasks.
    preTasks.add(task);
  }

  protected synchronized void removePreTask(ChainTask task) {
    if (task == null || !preTasks.contains(task)) {
      return;
    }
    preTasks.remove(task);
  }

  public void registerTaskExecuteListener(TaskExecuteListener listener) {
    taskExecuteListeners.add(listener);
  }

  @Override
  public void run() {
    // Runs on a pool or main thread. Process.setThreadPriority changes the priority of a pool
    // thread, and the change persists after the task returns; the main thread keeps its priority.
    String threadName = Thread.currentThread().getName();
    LogHelper.d(TAG, getTaskName() + " run on thread[" + threadName + "]");
    // set this task's priority.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      Process.setThreadPriority(threadPriority);
    }
    // The state is reset to IDLE at the start of every run before it moves to RUNNING.
    switchState(TaskState.IDLE);
    if (monitor != null) {
      monitor.onTaskStart(getTaskName());
    }
    //execute task
    switchState(TaskState.RUNNING);
    // execute() runs synchronously on the current thread; finishing, listener calls and recycling
    // follow only after it returns.
    execute();
    //notify the task finished
    switchState(TaskState.FINISHED);
    if (monitor != null) {
      monitor.onTaskEnd(getTaskName());
    }
    // The listeners must run before recycle(): the manager's onTaskFinished reads getAfterTasks(),
    // which is empty once recycle clears it.
    notifyFinished();
    recycle();
  }

  public abstract void execute();

  public synchronized boolean hasNext() {
    // True while at least one successor is linked; false after recycle().
    boolean hasNext = afterTasks.size() > 0;
    return hasNext;
  }

  protected void switchState(int newState) {
    taskState.set(newState);
  }

  public boolean isFinished() {
    return taskState.get() == TaskState.FINISHED;
  }

  protected void recycle() {
    afterTasks.clear();
    preTasks.clear();
  }

  protected void notifyFinished() {
    if (taskExecuteListeners.isEmpty()) {
      return;
    }
    for (TaskExecuteListener listener : taskExecuteListeners) {
      // Each listener is called on the thread that ran the task, in registration order.
      listener.onTaskFinished(ChainTask.this);
    }
  }

  public ArrayList<ChainTask> getPreTasks() {
    // Returns the live list, not a copy; releaseDependent removes entries from it directly.
    return preTasks;
  }

  public ArrayList<ChainTask> getAfterTasks() {
    return afterTasks;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // Appends Object.toString(), the class name and hash code, after the task name so that tasks
    // with the same name can be told apart in logs.
    sb.append(taskName).append(":").append(super.toString());
    return sb.toString();
  }

  public static final class Phase {
    /**
     * Four plain phase numbers, 1 to 4.
     */
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    public static final int FOURTH = 4;
  }

  public static final class TaskState {
    /**
     * The values held in taskState; isFinished compares against FINISHED.
     */
    public static final int IDLE = 0;
    public static final int RUNNING = 1;
    public static final int FINISHED = 2;
  }

}
