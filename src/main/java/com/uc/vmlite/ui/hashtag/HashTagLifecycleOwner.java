/*
 * A standalone LifecycleOwner whose state is moved by hand. start creates a fresh
 * LifecycleRegistry and drives it to STARTED. destroy sends ON_STOP and ON_DESTROY and then drops
 * the registry. LiveData observers bound to getLifecycle() receive values only between these two
 * calls.
 */
package com.uc.vmlite.ui.hashtag;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

public class HashTagLifecycleOwner {
    private LifecycleRegistry registry;
    private LifecycleOwner owner;

    public void start() {
        // The lambda reads the registry field when it is invoked, so assigning owner before the
        // registry exists works.
        owner = () -> registry;
        registry = new LifecycleRegistry(owner);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    public LifecycleOwner getLifecycle() {
        return owner;
    }

    /**
     * Requires a prior start. Otherwise registry is null and this throws NullPointerException.
     */
    public void destroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        registry = null;
        owner = null;
    }
}
