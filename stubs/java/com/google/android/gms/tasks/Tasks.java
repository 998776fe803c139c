package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks): makes finished tasks.
 */
public final class Tasks {

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
