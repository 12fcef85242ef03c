/*
 * Hosts full-screen video playback by passing the activity's lifecycle, key, broadcast and
 * configuration events to one VideoController. onCreate sets the window flags, then builds the
 * controller and gives it the saved state. Each later callback calls the base class first. It then
 * calls the matching controller method, guarded by a null check. onNewIntent and
 * onRestoreInstanceState only log and are not passed on. All playback state lives in the
 * controller and the objects it creates.
 */
package com.uc.vmlite.mediaplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.uc.vmlite.mediaplayer.activity.controller.VideoController;
import com.uc.vmlite.utils.LogUtils.Logger;

public class PlayerActivity extends BasePlayerActivity {

    private static final String TAG = PlayerActivity.class.getSimpleName();

    /**
     * Created once in onCreate; every forwarding method skips the call while this is null.
     */
    private VideoController videoController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        // Hides the status bar on every API level; the branch below adds more flags depending on
        // the version.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From KitKat on, the action bar overlays the content and the layout may extend into the
        // overscan area; older versions instead repeat the full-screen flag and lay the window out
        // against the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }

        // Built only after the window is configured; its onCreate reads the launch intent and
        // starts playback from the same saved state.
        videoController = new VideoController(this);
        videoController.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
    }

    @Override
    public void onBackPressed() {
        if (videoController != null) {
            videoController.onBackPressed();
        }
    }

    /**
     * Always returns false, so the key-up is reported as not consumed, whatever the base class or
     * controller did with it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        if (videoController != null) {
            videoController.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume->");

        if (videoController != null) {
            videoController.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart->");

        if (videoController != null) {
            videoController.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.info(TAG, "onRestart->");

        if (videoController != null) {
            videoController.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause->");

        if (videoController != null) {
            videoController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop->");

        if (videoController != null) {
            videoController.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");

        if (videoController != null) {
            videoController.onDestroy();
        }
    }

    /**
     * The controller adds the tracker's saved playback position to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(TAG, "onSaveInstanceState->");

        if (videoController != null) {
            videoController.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.info(TAG, "onRestoreInstanceState->");
    }

    /**
     * Broadcasts arrive through the base class's hook and reach the presenter by way of the
     * controller.
     */
    @Override
    protected void onBroadcastReceive(Context context, Intent intent) {
        Logger.info(TAG, "onBroadcastReceive->");
        if (videoController != null) {
            videoController.onBroadcastReceive(context, intent);
        }
    }

    /**
     * Configuration changes come in through the base class's hook rather than
     * onConfigurationChanged and go on to the presenter.
     */
    @Override
    protected void handleConfigurationChanged(Configuration newConfig) {
        if (videoController != null) {
            videoController.onConfigurationChanged(newConfig);
        }
    }

}
