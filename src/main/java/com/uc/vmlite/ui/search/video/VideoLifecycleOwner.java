/*
 * Supplies a LifecycleOwner whose lifecycle start drives to STARTED, so LiveData observers
 * registered with it stay active. getLifecycleOwner returns null until start runs.
 */
package com.uc.vmlite.ui.search.video;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

public class VideoLifecycleOwner {
  private LifecycleOwner lifecycleOwner;
  private LifecycleRegistry lifecycleRegistry;

  private Lifecycle getLifecycle(){
    return lifecycleRegistry;
  }

  public void start(){
    lifecycleOwner = () -> getLifecycle();
    lifecycleRegistry = new LifecycleRegistry(lifecycleOwner);
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
  }

  public LifecycleOwner getLifecycleOwner(){
    return lifecycleOwner;
  }
}
