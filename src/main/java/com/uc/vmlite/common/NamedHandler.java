/*
 * A Handler that carries a name. The implicit super() call binds it to the looper of the creating
 * thread.
 */
package com.uc.vmlite.common;

import android.os.Handler;

public class NamedHandler extends Handler {

    private String name;

    public NamedHandler(String name) {
        this.name = name;
    }
}
