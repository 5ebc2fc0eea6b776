// Stand-in for Play services' Task: a task that is already complete, with a result or an exception.
// Listeners are called on the main looper. j2.i_2 adds the minified names of the same calls.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    public final T result;
    public final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            call(listener);
        }
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (!isSuccessful()) {
            call(listener);
        }
        return this;
    }

    /** Calls a listener (success, failure or complete) with this task, on the main looper. */
    protected void call(Object listener) {
        new Handler(Looper.getMainLooper()).post(new Call(this, listener));
    }

    /** Calls one listener of a task. */
    static final class Call implements Runnable {
        final Task task;
        final Object listener;

        Call(Task task, Object listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            if (listener instanceof OnSuccessListener) {
                ((OnSuccessListener) listener).onSuccess(task.result);
            } else if (listener instanceof OnFailureListener) {
                ((OnFailureListener) listener).onFailure(task.exception);
            } else {
                ((j2.d_2) listener).j((j2.i_2) task);
            }
        }
    }
}
