package com.uc.vmlite.common;

public final class AppEventBus {

    private android.arch.lifecycle.j<Object> liveData = new android.arch.lifecycle.j<>();

    /**
     * The holder class defers creating the instance until getInstance() first runs, and class
     * loading makes that creation thread-safe.
     */
    private static class InstanceHolder {

        static AppEventBus instance = new AppEventBus();
    }

    private AppEventBus() {

    }

    public static AppEventBus getInstance() {
        return InstanceHolder.instance;
    }

    public android.arch.lifecycle.j<Object> getLiveData() {
        return liveData;
    }

}
