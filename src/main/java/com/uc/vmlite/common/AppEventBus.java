/*
 * Holds one shared MutableLiveData that carries app-wide events of any type. The instance is
 * created when the holder class first loads.
 */
package com.uc.vmlite.common;

import android.arch.lifecycle.MutableLiveData;

public final class AppEventBus {

    private MutableLiveData<Object> liveData = new MutableLiveData<>();

    private static class InstanceHolder {

        static AppEventBus instance = new AppEventBus();
    }

    private AppEventBus() {

    }

    public static AppEventBus getInstance() {
        return InstanceHolder.instance;
    }

    public MutableLiveData<Object> getLiveData() {
        return liveData;
    }

}
