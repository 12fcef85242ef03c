/*
 * Upload progress dialog with a title and a progress bar, built on BaseDialog so it stays tied to
 * its Activity. The enter animation plays on every start, and cancel always plays the exit
 * animation before the window is closed. Back presses and outside touches cannot close it, so code
 * has to call cancel or dismiss.
 */
package com.uc.base.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.vmlite.R;

public class PublishUploadDialog extends BaseDialog {
    private AnimationSet enterAnim;
    private AnimationSet exitAnim;
    private View contentView;
    private TextView titleText;
    private ProgressBar progressBar;
    private boolean cancelRequested;
    public Context context;

    public PublishUploadDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Back press does nothing, so only a call from code closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.lf_ugc_publish_modal_in);
        exitAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.lf_ugc_publish_ok_modal_out);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden first so the content stays out of sight until the posted close runs.
                contentView.setVisibility(View.INVISIBLE);
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelRequested) {
                            // Skips the overridden cancel. Dialog.cancel then calls dismiss, which
                            // reaches BaseDialog.dismiss and sets its dismissed flag.
                            PublishUploadDialog.super.cancel();
                        } else {
                            // BaseDialog.dismiss closes the window only while the Activity is not
                            // finishing.
                            PublishUploadDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_ugc_publish_upload_video_dialog);
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleText = (TextView) findViewById(R.id.id_tv_title);
        progressBar = (ProgressBar) findViewById(R.id.id_pro);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // In portrait, both window width and height take the theme's layout_width value, or
        // MATCH_PARENT if none is set.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.layout_width});
            try {
                params.width = typedArray.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.height = typedArray.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
            } finally {
                typedArray.recycle();
            }
        }

        getWindow().setAttributes(params);
    }

    public PublishUploadDialog setTitleText(String title) {
        // The views are found in onCreate, so calls made before the dialog is first shown are
        // ignored; the method returns this for chaining.
        if (titleText != null) {
            titleText.setText(title);
        }
        return this;
    }

    public PublishUploadDialog setProgress(int progress) {
        if (progressBar != null) {
            // ProgressBar clamps the value to its range from 0 to its max.
            progressBar.setProgress(progress);
        }
        return this;
    }

    @Override
    protected void onStart() {
        // The enter animation plays on every start.
        contentView.startAnimation(enterAnim);
    }

    @Override
    public void cancel() {
        dismissAnimated(true);
    }

    private void dismissAnimated(boolean cancel) {
        cancelRequested = cancel;
        // The exit animation always plays here, and the close posted from its end listener does
        // the actual cancel or dismiss.
        contentView.startAnimation(exitAnim);
    }

}
