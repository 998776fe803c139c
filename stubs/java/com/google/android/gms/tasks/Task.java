package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks): the stand-in services
 * do their work on the device at once, so a task is complete when it is handed out and each
 * listener is called as soon as it is added.
 */
public class Task<TResult> {

    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    /**
     * The Activity is ignored here; Play services removes the listener when that Activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
