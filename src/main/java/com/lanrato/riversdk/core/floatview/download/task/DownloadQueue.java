/*
 * Keeps DownloadTask objects in an ArrayList in insertion order. poll takes from the head, so
 * tasks come out first in, first out unless addAt places one earlier. Null tasks are ignored, and
 * every method also handles a null list.
 */
package com.lanrato.riversdk.core.floatview.download.task;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {

    public static final String TAG = "DownloadQueue";

    private List<DownloadTask> items;

    public DownloadQueue() {
        items = new ArrayList<>();
    }

    public void add(DownloadTask task) {
        if (task == null || items == null) {
            return;
        }

        items.add(task);
    }

    /**
     * Inserts at position only when the list is non-empty. On an empty list position is ignored
     * and the task is appended; a position beyond size() on a non-empty list makes ArrayList
     * throw.
     */
    public void addAt(DownloadTask task, int position) {
        if (task == null || items == null) {
            return;
        }

        if (items.size() > 0) {
            items.add(position, task);
        } else {
            items.add(task);
        }
    }

    public DownloadTask remove(DownloadTask task) {
        if (task != null && items != null && items.contains(task)) {
            items.remove(task);
        }

        return task;
    }

    public DownloadTask poll() {
        if (items != null && items.size() > 0) {
            return items.remove(0);
        }
        return null;
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public int size() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }
}
