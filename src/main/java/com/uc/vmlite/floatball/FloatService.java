/*
 * Keeps the overlay features running for as long as the service lives. Creating it starts
 * FloatBallManager2 and, on Android 8 and above, moves it to the foreground with a notification.
 * Destroying it hides the ball and stops FloatBallManager2. start and stop are the static entry
 * points callers use.
 */
package com.uc.vmlite.floatball;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.uc.vmlite.R;

public class FloatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FloatBallManager2.getInstance(this).start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service launched through startForegroundService must call startForeground soon
            // after starting, or the system stops it; the id passed must be nonzero.
            startForeground(1, buildNotification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatBallManager.getInstance().hide();
        FloatBallManager2.getInstance(this).stop();
    }

    public static void start(Context ctx) {
        // Android 8 and above limit starting background services, hence the foreground variant,
        // which pairs with startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(new Intent(ctx, FloatService.class));
        } else {
            ctx.startService(new Intent(ctx, FloatService.class));
        }
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, FloatService.class));
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created at default importance and raised to high before registration;
            // its id must match the one the builder below uses.
            NotificationChannel channel = new NotificationChannel("com.uc.vmlite.channel.float", "float", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.uc.vmlite.channel.float");
        builder.setContentTitle("float").setSmallIcon(R.drawable.ic_launcher).setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder.build();
    }
}
