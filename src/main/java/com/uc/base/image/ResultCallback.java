/*
 * Callback with empty result and error handlers, for subclasses to override.
 */
package com.uc.base.image;

public class ResultCallback<T> {

    public void onResult(T result) {
    }

    public void onError(Throwable e) {
    }
}
