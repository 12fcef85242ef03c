/*
 * Hosts the download manager screen through a MyDownloadPresenter built from the intent's refer
 * extra, whose view becomes the content view. Resume, pause and destroy are forwarded to the
 * presenter's onStart, onStop and onDestroy. The back icon finishes at once, while the system back
 * key first lets the presenter consume the press. Either path may then open the main screen, when
 * the download notice switch is on and no previous activity is recorded.
 */
package com.uc.vmlite.ui.ugc.download;

import android.os.Bundle;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.common.BaseFragmentActivity;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.utils.SwitchConfig;

public class MyDownloadActivity extends BaseFragmentActivity {

    private MyDownloadPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create view
        String referrer = getIntent().getStringExtra("refer");
        // The presenter is built first because it supplies the content view; its onCreate runs
        // only after the back button inside that view is wired.
        presenter = new MyDownloadPresenter(this, referrer);
        setContentView(presenter.getView());
        initBackButton();

        presenter.onCreate(savedInstanceState);
    }

    private void initBackButton() {
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                openMainIfNoPrevious();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back edit mode first
        if (presenter.handleBackPressed()) {
            return;
        }
        // Reached only when the presenter did not consume the press; main may open before the
        // default back handling finishes this activity.
        openMainIfNoPrevious();
        super.onBackPressed();
    }

    private void openMainIfNoPrevious() {
        if (SwitchConfig.isDownloadNoticeEnabled() &&
                BaseApplication.getInstance().getPreviousActivity() == null) {
            NavigationUtils.openMainActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != presenter) {
            presenter.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != presenter) {
            presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.onDestroy();
        }
    }
}
