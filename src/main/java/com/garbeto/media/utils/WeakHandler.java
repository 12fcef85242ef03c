package com.garbeto.media.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler for the given looper. A caller without a looper, such as a plain worker thread, gets
 * the main looper instead of a crash.
 */
public class WeakHandler extends Handler {
    public WeakHandler(Looper looper) {
        super(looper != null ? looper : Looper.getMainLooper());
    }
}
