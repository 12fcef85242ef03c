/*
 * Android Service that hands its lifecycle to the process-wide PushServicePresenter and returns no
 * binder.
 */
package com.uc.base.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    private PushServicePresenter presenter;

    public PushService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = PushServicePresenter.getInstance(this);
        presenter.onCreate(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getInstance returns the same singleton either way, so this guard only covers a start
        // that arrives before onCreate has set the field.
        if (presenter == null) {
            presenter = PushServicePresenter.getInstance(this);
        }
        presenter.onIntent(intent);
        // START_REDELIVER_INTENT asks the system to restart the service after its process is
        // killed and redeliver the last intent, so onIntent sees that source again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter == null) {
            presenter = PushServicePresenter.getInstance(this);
        }
        presenter.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
