/*
 * Schedules and cancels a one-shot broadcast of a given action through AlarmManager; any exception
 * is swallowed silently.
 */
package com.uc.vmlite.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmUtils {
    public static void scheduleBroadcast(Context context, String action,
                                         long time) {
        // Cancelling first means a repeated call for the same action replaces the earlier alarm
        // instead of adding another.
        cancelBroadcast(context, action);
        Intent intent = new Intent();
        intent.setAction(action);
        try {
            // Both methods use request code 0, an action-only intent and flag 0, so
            // cancelBroadcast builds a PendingIntent that matches the one scheduled here.
            PendingIntent sender = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    0
            );
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // time is a delay in milliseconds added to the current wall-clock time; RTC does
                // not wake a sleeping device, so delivery waits until it is awake.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
                        + time, sender);
            }
        } catch (Throwable e) {
        }
    }

    public static void cancelBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        try {
            PendingIntent sender = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    0
            );
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(sender);
            }
        } catch (Throwable e) {
        }
    }
}
