/*
 * Immutable snapshot made for each block read or written, so a progress callback posted to the
 * main thread keeps the values of its own moment.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Bytes transferred so far out of the total (-1 when the total is unknown).
 */
public class Progress {
    private final long currentBytes;
    private final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
