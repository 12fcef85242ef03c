package com.uc.base.net;

/**
 * Callback of a request whose answer is parsed into T. Both handlers default to no-ops, so a caller
 * overrides only what it needs; onError hands the error to onFailure.
 */
public class JsonCallback<T> {

    public void onSuccess(T result) {
    }

    public void onFailure(Exception e) {
    }

    public void onError(Exception e) {
        onFailure(e);
    }
}
