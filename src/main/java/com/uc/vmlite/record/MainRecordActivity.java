/*
 * Hosts the recording screen and hands its lifecycle callbacks, back presses and activity results
 * to a RecordController, which builds and owns the views. The MV SDK is initialised before the
 * controller is created. onResume and onPause map to the controller's start and stop. The launch
 * intent is passed on only once the window first gains focus.
 */
package com.uc.vmlite.record;

import android.content.Intent;
import android.os.Bundle;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.mv.MvSdkManager;
import com.elverix.base.app.AppContext;

/**
 * 拍摄主页面，包含相册和MV两个页签
 */
public class MainRecordActivity extends BaseActivity {

    private RecordController controller;
    /**
     * Makes sure the launch intent reaches the controller only on the first focus gain, not every
     * time the user returns to the screen.
     */
    private boolean intentHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MvSdkManager.getInstance().init(AppContext.getContext());
        controller = new RecordController(this);
        controller.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onStart();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!intentHandled && hasFocus) {
            intentHandled = true;
            controller.scheduleOperate(getIntent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
    }

    @Override
    public void onBackPressed() {
        controller.handleBack();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        controller.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.ugc_alpha_show, R.anim.out_to_bottom);
    }
}
