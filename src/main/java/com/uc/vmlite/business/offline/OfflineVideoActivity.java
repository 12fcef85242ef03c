package com.uc.vmlite.business.offline;

import android.os.Bundle;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseFragmentActivity;

/**
 * Hosts OfflineVideoPage and forwards lifecycle calls to it.
 */
public class OfflineVideoActivity extends BaseFragmentActivity {
    private OfflineVideoPage presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "refer" extra is passed as is and is null when the intent lacks it.
        presenter = new OfflineVideoPage(this, getIntent().getStringExtra("refer"));
        setContentView(presenter.getContentView());
        // This must come after setContentView, because back_img is looked up in the inflated
        // layout.
        initBackButton();
        presenter.onCreate(savedInstanceState);
    }

    private void initBackButton() {
        findViewById(R.id.back_img).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // The page's start and stop follow onResume and onPause, not onStart and onStop.
            presenter.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
