/*
 * Presenter that is its own LifecycleOwner: each callback moves a LifecycleRegistry and also calls
 * the subclass's Impl method. The callbacks are final, so subclasses hook in only through the four
 * abstract Impl methods.
 */
package com.uc.base.presenter;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Bundle;

/**
 *  生命周期： onCreate --> onStart --> onStop -- onDestroy
 *
 */
public abstract class LifecyclePresenter implements LifecycleOwner, PresenterCallbacks {
    private LifecycleRegistry registry = new LifecycleRegistry(this);

    protected abstract void onStartImpl();

    protected abstract void onCreateImpl(Bundle savedInstanceState);

    protected abstract void onStopImpl();

    protected abstract void onDestroyImpl();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The event is sent before the Impl call, so observers are already CREATED or STARTED
        // while the Impl runs.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        onCreateImpl(savedInstanceState);
    }

    @Override
    public final void onStart() {
        // Nothing sends resume or pause, so the registry never reaches RESUMED.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        onStartImpl();
    }

    @Override
    public final void onStop() {
        // The Impl runs before the event, so observers still see STARTED during onStopImpl, and
        // CREATED during onDestroyImpl.
        onStopImpl();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public final void onDestroy() {
        onDestroyImpl();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Override
    public final Lifecycle getLifecycle() {
        return registry;
    }
}
