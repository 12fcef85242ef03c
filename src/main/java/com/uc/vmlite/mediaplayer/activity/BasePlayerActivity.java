package com.uc.vmlite.mediaplayer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import com.uc.vmlite.common.BaseActivity;

/**
 * Base of the player screen. From onCreate to onDestroy it hands the headset plug ("state" 0 or 1)
 * and screen on/off broadcasts to onBroadcastReceive, and each configuration change to
 * handleConfigurationChanged.
 */
public abstract class BasePlayerActivity extends BaseActivity {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceive(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigurationChanged(newConfig);
    }

    protected abstract void onBroadcastReceive(Context context, Intent intent);

    protected abstract void handleConfigurationChanged(Configuration newConfig);
}
