/*
 * Supplies a LifecycleOwner whose registry initLifecycle drives through ON_CREATE and ON_START, so
 * LiveData observers bound to it become active immediately and stay active.
 */
package com.uc.vmlite.ui.search.all;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

public class LifecycleDelegate {
  private LifecycleOwner lifecycleOwner;
  private LifecycleRegistry lifecycleRegistry;

  private Lifecycle getLifecycleRegistry() {
    return lifecycleRegistry;
  }

  /**
   * call when
   * {@link SearchAllPresenter#SearchAllPresenter(SearchAllView searchAllView)}
   */
  public void initLifecycle() {
    // The lambda reads the field on each call, so assigning the registry on the next line is
    // enough.
    lifecycleOwner = this::getLifecycleRegistry;
    lifecycleRegistry = new LifecycleRegistry(lifecycleOwner);
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
  }

  public LifecycleOwner getLifecycleOwner() {
    return lifecycleOwner;
  }
}
