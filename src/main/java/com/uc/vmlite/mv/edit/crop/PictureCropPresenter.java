/*
 * Connects the crop activity, its view and PictureCropModel. handleIntent reads the source uri,
 * output uri and target size from the intent and starts the load, and the model calls
 * onBitmapReady to show the bitmap. cropAndSave then passes the shown and selected frames to the
 * model, and onSaveResult either finishes the activity with the output uri or shows a failure
 * toast. setCropView must come before handleIntent, since the view is used when no source is
 * given.
 */
package com.uc.vmlite.mv.edit.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.uc.base.presenter.PresenterCallbacks;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.manager.user.LoginHelper;

public class PictureCropPresenter implements PresenterCallbacks, PictureCropModel.CropCallback {
    private Activity activity;
    private Uri outputUri;
    private PictureCropView cropView;
    private PictureCropModel model;
    private String fromSource;

    PictureCropPresenter(Activity activity, String format) {
        this.activity = activity;
        this.model = new PictureCropModel(format);
        model.setCallback(this);
    }

    public void setCropView(PictureCropView cropView) {
        this.cropView = cropView;
    }

    public void handleIntent(Intent intent) {
        if (intent != null) {
            fromSource = intent.getStringExtra("key_from");
            Uri sourceUri = intent.getData();
            outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Missing size extras default to 1, a square ratio; they are set before loadSource
            // because the model fits them to the bitmap once it loads.
            int targetWidth = intent.getIntExtra("key_crop_width", 1);
            int targetHeight = intent.getIntExtra("key_crop_height", 1);
            if (sourceUri == null || sourceUri.equals("")) {
                cropView.onSaved();
            } else {
                model.setTargetHeight(targetHeight);
                model.setTargetWidth(targetWidth);
                model.loadSource(sourceUri);
            }
            model.setOutputUri(outputUri);
        }
    }

    public void onConfirm() {
        // When the crop has been changed the view asks before leaving; otherwise the activity ends
        // as cancelled.
        if (cropView.isCropChanged()) {
            cropView.showQuitDialog();
        } else {
            finishCancelled();
        }
    }

    public void cropAndSave() {
        Analytics.getInstance().logEvent("ugc_avator_selected", "from", fromSource, "uid", LoginHelper.getUid());
        // Index 0 is the frame the bitmap is shown in and index 1 the selection; a null result
        // means there is nothing to crop yet.
        RectF[] rectFS = cropView.getShowAndCropFrame();
        if (rectFS == null) {
            return;
        }
        cropView.showLoadingDialog();
        model.cropBitmap(rectFS[0], rectFS[1]);
    }

    public void onCancel() {
        activity.setResult(Activity.RESULT_CANCELED);
        finishCancelled();
    }

    public void onPause() {

    }

    public void finishCancelled() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onDestroy() {
        // Frees the model's bitmap and then the view's, since both can hold decoded pixels.
        model.release();
        cropView.recycleBitmap();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (cropView != null) {
            cropView.setBitmap(bitmap);
        }
    }

    @Override
    public void onSaveResult(boolean success) {
        if (cropView != null) {
            cropView.dismissLoadingDialog();
            if (success) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri.toString());
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            } else {
                cropView.showToast(AppContextProvider.getContext().getString(R.string.ugc_me_profile_avatar_saving_fail));
            }
        }
    }
}
