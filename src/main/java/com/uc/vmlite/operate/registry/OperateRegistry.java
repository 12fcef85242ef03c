package com.uc.vmlite.operate.registry;

import android.util.SparseArray;

import com.uc.vmlite.record.RecordCallback;

import java.lang.ref.WeakReference;

/**
 * Pages register here the callback that an operation may drive, keyed by the page id (1: the
 * record page). Only a weak reference is kept, so a closed page is not held.
 */
public class OperateRegistry {

    private static final SparseArray<WeakReference<RecordCallback>> callbacks = new SparseArray<>();

    public static void register(int pageId, RecordCallback callback) {
        synchronized (callbacks) {
            callbacks.put(pageId, new WeakReference<>(callback));
        }
    }
}
