package com.uc.base.push.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the account manager binds to for SyncAuthenticator, which the sync account needs.
 */
public class SyncAuthenticatorService extends Service {

    private SyncAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new SyncAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
