/*
 * Registers three notification channels (main, misc and resident) and returns a
 * NotificationCompat.Builder bound to the chosen one. Each method builds the builder from the app
 * context. Only on API 26 or later does it create a high-importance channel, try to write the
 * private mImportance field to IMPORTANCE_MAX by reflection, register the channel with
 * NotificationManager and tag the builder with the channel id. Below API 26 the returned builder
 * carries no channel id. The methods share no state, so they may be called in any order.
 */
package com.uc.base.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.uc.vmlite.common.AppContextProvider;

import java.lang.reflect.Field;

public class NotificationChannels {

    /**
     * 创建主通道
     */
    public static NotificationCompat.Builder createMainChannel() {
        NotificationManager nm = (NotificationManager) AppContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "com.uc.vmlite.channel.1";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContextProvider.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "main", NotificationManager.IMPORTANCE_HIGH);
            // If the field write throws, importance falls back to IMPORTANCE_HIGH through the public setter.
            try {
                Field sField = mChannel.getClass().getDeclaredField("mImportance");
                sField.setAccessible(true);
                sField.set(mChannel, NotificationManager.IMPORTANCE_MAX);
            } catch (Throwable e) {
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            }

            nm.createNotificationChannel(mChannel);
            // setChannelId is reached only inside the same API 26 branch that asked
            // createNotificationChannel to register this id.
            builder.setChannelId(CHANNEL_ID);
        }

        return builder;
    }

    /**
     * 创建杂项通道
     */
    public static NotificationCompat.Builder createMiscChannel() {
        Context context = AppContextProvider.getContext();
        // Unlike the main channel, this path checks the manager for null and swallows any failure
        // from createNotificationChannel. The builder is still tagged with the channel id
        // afterwards.
        NotificationManager nm = (NotificationManager) AppContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "com.uc.vmlite.channel.2";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContextProvider.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "misc", NotificationManager.IMPORTANCE_HIGH);
            // Lights and vibration are turned off, and the one-element pattern {1} replaces the
            // default pattern as well.
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{1});
            // The sound is an android.resource URI built from this package's name and a fixed
            // numeric path. It plays with notification usage and music content type.
            mChannel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/2131427328"), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            // Importance is set to high before the reflective write, so the catch fallback below
            // leaves the same high value.
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            try {
                Field sField = mChannel.getClass().getDeclaredField("mImportance");
                sField.setAccessible(true);
                sField.set(mChannel, NotificationManager.IMPORTANCE_MAX);
            } catch (Throwable e) {
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            }
            try {
                if (nm != null) {
                    nm.createNotificationChannel(mChannel);
                }
            } catch (Throwable throwable) {
            }
            builder.setChannelId(CHANNEL_ID);
        }

        return builder;
    }

    /**
     * 创建常驻通道
     */
    public static NotificationCompat.Builder createResidentChannel() {
        // Every step, including channel creation, sits in one try. Any Throwable makes this method
        // return null instead of a builder, so its callers must check for null, unlike with the
        // other two methods.
        try {
            NotificationManager nm = (NotificationManager) AppContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            String CHANNEL_ID = "com.uc.elverix.channel.4";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContextProvider.getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "resident", NotificationManager.IMPORTANCE_HIGH);
                try {
                    Field sField = mChannel.getClass().getDeclaredField("mImportance");
                    sField.setAccessible(true);
                    sField.set(mChannel, NotificationManager.IMPORTANCE_MAX);
                } catch (Throwable e) {
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                }

                nm.createNotificationChannel(mChannel);
                builder.setChannelId(CHANNEL_ID);
            }
            return builder;
        } catch (Throwable e) {
        }

        return null;
    }

}
