/*
 * Stand-in for the maker's keep-alive daemon SDK (com.daemon.service). The SDK keeps a service
 * running from native daemon processes; this plain stand-in only starts the named service of the
 * app, with the given extra, each time startDaemon is called.
 */
package com.daemon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DaemonImpl {

    private static DaemonImpl instance;

    private final Context context;

    private DaemonImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DaemonImpl getInstance(Context context) {
        if (instance == null) {
            instance = new DaemonImpl(context);
        }
        return instance;
    }

    public void startDaemon(String serviceClassName, String extraKey, String extraValue) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, serviceClassName));
        intent.putExtra(extraKey, extraValue);
        context.startService(intent);
    }
}
