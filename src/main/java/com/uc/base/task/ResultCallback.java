/*
 * Receives a task's result; BackgroundTask calls it on the main thread.
 */
package com.uc.base.task;

public interface ResultCallback<T> {

    void onResult(T result);
}
