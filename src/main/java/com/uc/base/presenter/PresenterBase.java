/*
 * Presenter base with the same final forwarding of onCreate, onStart, onStop and onDestroy as
 * LifecyclePresenter, but without a Lifecycle; each callback only calls its Impl method.
 */
package com.uc.base.presenter;

import android.os.Bundle;

public abstract class PresenterBase implements PresenterCallbacks {
    protected abstract void onCreateImpl(Bundle savedInstanceState);

    protected abstract void onStartImpl();

    protected abstract void onStopImpl();

    protected abstract void onDestroyImpl();

    @Override
    final public void onCreate(Bundle savedInstanceState) {
        onCreateImpl(savedInstanceState);
    }

    @Override
    final public void onStart() {
        onStartImpl();
    }

    @Override
    final public void onStop() {
        onStopImpl();
    }

    @Override
    final public void onDestroy() {
        onDestroyImpl();
    }
}
