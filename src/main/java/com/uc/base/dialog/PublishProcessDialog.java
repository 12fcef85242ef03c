/*
 * Full-window progress dialog for publishing, sized from the theme in portrait, with an optional
 * enter and exit animation on its content view. Cancelling goes through dismissAnimated. With
 * animation on, the exit animation hides the content and only then is the window closed through
 * the platform cancel or dismiss. With animation off, the platform call happens at once. The class
 * extends Dialog directly, so it has none of the Activity checks in BaseDialog.
 */
package com.uc.base.dialog;

import android.app.Dialog;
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

import com.uc.vmlite.R;

public class PublishProcessDialog extends Dialog {
    private Context context;
    /**
     * Records whether the exit animation should end in cancel or in dismiss.
     */
    private boolean cancelRequested;
    private boolean animationEnabled = false;
    private AnimationSet enterAnim;
    private AnimationSet exitAnim;
    private View contentView;

    public PublishProcessDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setCancelable(true);
        // A back press can cancel the dialog; touches outside it cannot.
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.lf_ugc_publish_modal_in);
        exitAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.lf_ugc_publish_ok_modal_out);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden first so the content stays out of sight between the end of the animation
                // and the posted close.
                contentView.setVisibility(View.INVISIBLE);
                // The close is posted, so it runs after this animation callback has returned.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelRequested) {
                            // The outer-class super call skips the overridden cancel, which would
                            // only start the exit animation again.
                            PublishProcessDialog.super.cancel();
                        } else {
                            PublishProcessDialog.super.dismiss();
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
        setContentView(R.layout.lf_ugc_publish_process_video_dialog);
        // The content frame inside the decor view; both animations run on it.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.layout_width});
            try {
                // In portrait, both window width and height take the theme's layout_width value,
                // or MATCH_PARENT if the theme sets none; in landscape the window keeps its
                // current attributes.
                params.width = typedArray.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.height = typedArray.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
            } finally {
                typedArray.recycle();
            }
        }
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStart() {
        if (animationEnabled) {
            // Plays on every start of the dialog, and only when animation is on.
            contentView.startAnimation(enterAnim);
        }
    }

    @Override
    public void cancel() {
        // Back presses and direct calls both arrive here, because the dialog is cancelable.
        dismissAnimated(true);
    }

    private void dismissAnimated(boolean cancel) {
        cancelRequested = cancel;
        if (animationEnabled) {
            contentView.startAnimation(exitAnim);
        } else if (cancel) {
            super.cancel();
        } else {
            dismiss();
        }
    }


}
