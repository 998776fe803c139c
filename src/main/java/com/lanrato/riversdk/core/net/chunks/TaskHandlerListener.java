package com.lanrato.riversdk.core.net.chunks;

/**
 * The task listener under the name the log upload uses.
 */
public interface TaskHandlerListener extends TaskListener {
}
