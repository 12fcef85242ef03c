/*
 * Posts the runnable to the handler, and does nothing when the handler is null.
 */
package com.uc.vmlite.utils;

import android.os.Handler;

public class HandlerUtils {

  public static void postRunnable(Handler handler, Runnable runnable) {
    if(handler != null)
    handler.post(runnable);
  }
}
