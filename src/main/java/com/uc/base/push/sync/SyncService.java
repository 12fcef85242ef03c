package com.uc.base.push.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the system's sync manager binds to for SyncAdapter; one adapter serves the process.
 */
public class SyncService extends Service {

    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (SyncService.class) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
