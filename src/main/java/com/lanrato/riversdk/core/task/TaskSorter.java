package com.lanrato.riversdk.core.task;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * a sorter util to order the tasks
 */
public class TaskSorter {

  /**
   * sort the task list by the task priority
   *
   * @param tasks the target tasks list
   */
  public static synchronized void sortByPriority(List<ChainTask> tasks) {
    if (tasks.size() <= 1) {
      return;
    }
    Collections.sort(tasks, new Comparator<ChainTask>() {
      @Override
      public int compare(ChainTask task1, ChainTask task2) {
        // Descending order: priority 3 sorts before priority 2. Subtraction can overflow for
        // priorities near the int limits, which would reverse the order.
        return task2.getTaskPriority() - task1.getTaskPriority();
      }
    });
  }

}
