/*
 * Android service whose only action on each start command is to ask the shared message manager to
 * load conversations; it offers no binding.
 */
package com.uc.vmlite.ui.ugc.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ImServiceWrapper extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ImMessageManager.getInstance().loadConversations();
        // With START_NOT_STICKY, the system does not restart the service after killing its
        // process.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
