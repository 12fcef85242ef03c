/*
 * Hosts the hashtag feed screen. It reads four string extras from the launching Intent, builds a
 * HashTagPresenter, uses the presenter's view as content and forwards its lifecycle to it. Resume
 * and pause map to the presenter's start and stop, so enter and exit tracking follows visibility.
 * Closing, whether from a back press or the header's back button, goes through the presenter's
 * OnCloseListener, which finishes the activity.
 */
package com.uc.vmlite.ui.hashtag;

import android.os.Bundle;

import com.uc.vmlite.common.BaseActivity;

public class HashTagActivity extends BaseActivity {

    private HashTagPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String hashTop = getIntent().getStringExtra("id");
        String hashName = getIntent().getStringExtra("title");
        String refer = getIntent().getStringExtra("refer");
        String request_from = getIntent().getStringExtra("request_from");
        presenter = new HashTagPresenter(this, hashTop, hashName, refer, request_from);
        // The content view is the one the presenter inflated in its constructor, so the presenter
        // must be created first.
        setContentView(presenter.getView());
        // Set before presenter.onCreate so that close requests from the view reach finish().
        presenter.setListener(new HashTagPresenter.OnCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        presenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    protected void onPause() {
        // The presenter stops before super.onPause, mirroring the start that follows
        // super.onResume.
        presenter.onStop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity finishes only when the presenter
        // invokes the close listener.
        presenter.handleBack();
    }
}
