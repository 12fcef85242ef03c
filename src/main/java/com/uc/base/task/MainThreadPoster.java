/*
 * Posts delayed runnables to the main looper; a null runnable returns false and is never posted.
 */
package com.uc.base.task;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static boolean postDelayed(Runnable r, long delay) {
        if (r != null) {
            return handler.postDelayed(r, delay);
        }

        return false;
    }
}
