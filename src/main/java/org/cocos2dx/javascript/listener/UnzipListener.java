/*
 * Callbacks for unzip progress on a path, followed by success or an error that names a path.
 */
package org.cocos2dx.javascript.listener;

public interface UnzipListener {
    void onUnZipFileProgress(String path, int progress, int total);
    void onSuccess();
    void onError(String path);
}
