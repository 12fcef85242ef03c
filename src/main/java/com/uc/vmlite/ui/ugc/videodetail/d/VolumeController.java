/*
 * Raises music-stream volume on the detail page when it is very low, and records whether the user
 * then turns it down. With the switch on, lowerVolumeIfQuiet sets the volume to 30% of maximum
 * when it is at or below one seventh, logs this and registers a volume-change receiver. unregister
 * removes that receiver. The applied flag is static, so the raise happens at most once per process
 * across all instances.
 */
package com.uc.vmlite.ui.ugc.videodetail.d;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.utils.SwitchConfig;

/**
 * Description: 详情页音量调整计数业务
 */

public class VolumeController {

    private Context context;
    private AudioManager audioManager;

    private boolean userTurnedDown = false;

    /**
     * Shared by all controllers; once set, every later call returns early, and nothing shown
     * resets it.
     */
    private static boolean lowVolumeApplied;
    private VolumeChangeReceiver volumeReceiver;

    public void lowerVolumeIfQuiet(Activity activity) {
        if (!SwitchConfig.isPlayAdjustVolumeEnabled()) return;
        if (lowVolumeApplied) return;
        this.context = activity;
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager == null) return;
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, with a maximum of 15, volume 2 gives 0.133, which is at most 0.143, so the
        // volume becomes (int) 4.5 = 4; volume 3 gives 0.2 and nothing changes.
        if ((currentVolume / (float) maxVolume) <= 1f / 7f) {
            int newVolume = (int) (maxVolume * 0.3f);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_PLAY_SOUND);
            lowVolumeApplied = true;
            Analytics.getInstance().logEvent("voice", "action", "low_voice");
            // 设置监听
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            volumeReceiver = new VolumeChangeReceiver();
            // The receiver is registered only when the volume was raised, so unregister returns
            // early otherwise.
            this.context.registerReceiver(volumeReceiver, intentFilter);

        }
    }

    public void unregister() {
        if (!SwitchConfig.isPlayAdjustVolumeEnabled()) return;
        if (volumeReceiver == null) return;
        // Exceptions are swallowed; for example, unregistering the same receiver twice throws on
        // Android.
        try {
            context.unregisterReceiver(volumeReceiver);
        } catch (Exception ignore) {
        }
    }

    private class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!"android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                return;
            }
            // Only a decrease on the music stream counts. The event is logged
            // once per controller.
            int volumeType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            int newValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
            int prevValue = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1);
            // If the extras are missing, both values default to -1, so the decrease test fails and
            // nothing is logged.
            if (volumeType == AudioManager.STREAM_MUSIC && newValue < prevValue) {
                if (!userTurnedDown) {
                    userTurnedDown = true;
                    Analytics.getInstance().logEvent("voice", "action", "turn_down_voice");
                }
            }
        }
    }
}
