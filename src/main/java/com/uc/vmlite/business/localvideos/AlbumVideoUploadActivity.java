/*
 * Hosts the local video album screen by delegating to a LocalVideoPresenter. The presenter
 * supplies the content view and receives each lifecycle callback, with onResume mapped to onStart
 * and onPause mapped to onStop.
 */
package com.uc.vmlite.business.localvideos;

import android.os.Bundle;

import com.uc.vmlite.common.BaseFragmentActivity;

public class AlbumVideoUploadActivity extends BaseFragmentActivity {

    private LocalVideoPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before setContentView, because it provides the album view that
        // becomes the content.
        presenter =new LocalVideoPresenter(this);
        setContentView(presenter.getAlbumView());

        presenter.onCreate(savedInstanceState);


    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
