/*
 * Hosts the photo MV screen and passes lifecycle events to a presenter that owns the view. The SDK
 * is started before the presenter is built, and each resume and pause reports page entry or exit
 * before the presenter is started or stopped.
 */
package com.uc.vmlite.mv;

import android.content.Intent;
import android.os.Bundle;

import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.common.BaseActivity;

public class RecordMVActivity extends BaseActivity {
    private RecordMVPresenter presenter;
    private boolean hasFocus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MvSdkManager.getInstance().init(AppContextProvider.getContext());
        presenter = new RecordMVPresenter(this);
        setContentView(presenter.getView());
        presenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MvAnalytics.reportPhotoMvEnter();
        presenter.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag only goes from false to true, the first time the window gains focus; later
        // focus changes leave it set.
        if (!this.hasFocus && hasFocus) {
            this.hasFocus = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MvAnalytics.reportPhotoMvExit();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The parent handler is not called, so the presenter's close decides whether the screen
        // finishes.
        presenter.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request and result codes reach the presenter; the returned Intent is not passed
        // on.
        presenter.handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
