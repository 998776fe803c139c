/*
 * Callback told which ChainTask has just finished.
 */
package com.lanrato.riversdk.core.task;

public interface TaskExecuteListener {

    void onTaskFinished(ChainTask task);
}
