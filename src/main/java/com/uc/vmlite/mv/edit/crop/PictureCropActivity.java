/*
 * Hosts the picture crop screen: reads the target crop width, height and a format string from the
 * launching intent, builds the presenter and the crop view, and forwards lifecycle events to the
 * presenter.
 */
package com.uc.vmlite.mv.edit.crop;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.uc.vmlite.common.BaseActivity;

public class PictureCropActivity extends BaseActivity {

    private PictureCropPresenter cropPresenter;


    @Override
    protected boolean isTransparentTheme() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both sizes default to 1, giving a square frame; the view receives height divided by
        // width as its frame height factor.
        int edit_clip_width = getIntent().getIntExtra("key_crop_width", 1);
        int edit_clip_height = getIntent().getIntExtra("key_crop_height", 1);
        String cropFormat = getIntent().getStringExtra("key_crop_format");
        cropPresenter = new PictureCropPresenter(this, cropFormat);
        PictureCropView cropView = new PictureCropView(this, cropPresenter, edit_clip_height * 1.0f / edit_clip_width);
        setContentView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        cropView.setFitsSystemWindows(true);

        // The view constructor has already registered itself with the presenter, so the presenter
        // has its view before handling the intent.
        cropPresenter.onCreate(savedInstanceState);
        cropPresenter.handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Presenter start is tied to onResume, while its stop is tied to onStop.
        cropPresenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cropPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cropPresenter.onDestroy();
    }
}
