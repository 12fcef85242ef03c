/*
 * Holds a notification in the foreground for as long as callers ask for it. Callers use
 * updateNotification and hideNotification, which store the notification in the shared static
 * pendingNotification field and then start this service with an action string. The service reads
 * that field in onCreate and onStartCommand and calls startForeground or stopForeground with it.
 * The static running flag is set in onCreate and cleared in onDestroy, so hideNotification does
 * not start a service that is not alive. Failures to start the service or to change its foreground
 * state are swallowed.
 */
package com.uc.base.push.alive;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.utils.TextFormatUtils;

public class AliveBarService extends Service {

    /**
     * Lets hideNotification skip sending a start request when the service is already gone.
     */
    private static boolean running = false;
    /**
     * Hands the notification from the static callers to the service instance; sendAction writes it
     * before each start request, and a hide request sets it to null.
     */
    public static Notification pendingNotification;

    /**
     * 更新悬浮推送
     */
    public static void updateNotification(Notification notification) {
        sendAction("com.uc.elverix.push.ACTION_UPDATE_PUSH", notification);
    }

    /**
     * 隐藏悬浮推送
     */
    public static void hideNotification() {
        if (running) {
            sendAction("com.uc.elverix.push.ACTION_HIDE_PUSH", null);
        }
    }

    private static void startServiceCompat(Intent intent) {
        Context context = AppContextProvider.getContext();
        // On API 26+ startForegroundService is used only when a notification is waiting, because
        // onCreate then promotes the service with it; a hide request carries null and goes through
        // plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pendingNotification != null){
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static void sendAction(String action, Notification notification) {
        // Overwritten on every request, so after a hide a later onCreate finds null and does not
        // go foreground.
        pendingNotification = notification;
        Intent intent = new Intent(AppContextProvider.getContext(), AliveBarService.class);
        intent.setAction(action);
        try {
            startServiceCompat(intent);
        } catch (Throwable e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pendingNotification != null) {
            showForeground(pendingNotification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what a restarted sticky service receives, so the foreground
        // notification is dropped and no further restart is requested.
        if (intent == null) {
            hideForeground();
            return START_NOT_STICKY;
        }
        switch (TextFormatUtils.nullToEmpty(intent.getAction())) {
            case "com.uc.elverix.push.ACTION_FG_PUSH":
            case "com.uc.elverix.push.ACTION_UPDATE_PUSH":
                if (pendingNotification != null) {
                    showForeground(pendingNotification);
                }
                // Sticky so the system restarts the service after it is killed while showing; that
                // restart arrives as the null-intent case above.
                return START_STICKY;
            case "com.uc.elverix.push.ACTION_HIDE_PUSH":
                hideForeground();
                // stopSelf leads to onDestroy, which clears running so later hide calls are
                // skipped.
                stopSelf();
                return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        hideForeground();
        super.onDestroy();
    }

    private void showForeground(Notification notification) {
        try {
            // The fixed id 1888 means each update replaces the same foreground notification
            // instead of adding a new one.
            startForeground(1888, notification);
        } catch (Throwable e) {
        }
    }

    private void hideForeground() {
        try {
            stopForeground(true);
        } catch (Throwable e) {
        }
    }
}
