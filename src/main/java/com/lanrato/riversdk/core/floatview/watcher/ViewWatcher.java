/*
 * Anything watching a view that can be torn down by calling dispose.
 */
package com.lanrato.riversdk.core.floatview.watcher;

public interface ViewWatcher {
    void dispose();
}
