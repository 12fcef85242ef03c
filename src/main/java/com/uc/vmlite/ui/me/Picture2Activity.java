/*
 * Full-screen image viewer that opens with a zoom from where the image sat on the previous screen.
 * The caller passes the image URL, the on-screen rectangle the image came from and its scale type.
 * After layout, the image view animates from that rectangle to its full bounds while the
 * background fades in over 200 ms. The start rectangle and matrix computed at that point are kept
 * in fields, so finish() can play the same animation backwards before the activity really closes.
 */
package com.uc.vmlite.ui.me;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.PinchImageView;

public class Picture2Activity extends Activity {
    private PinchImageView pinchImage;
    private View background;
    private ObjectAnimator alphaAnimator;
    /**
     * Source rectangle in this view's coordinates; set in the posted runnable and reused by
     * finish() to zoom back out.
     */
    private RectF startRect;
    /**
     * Maps the fit-center placement in the full view back onto the placement inside the source
     * rectangle; applied instantly on entry and animated to again on exit.
     */
    private Matrix targetMatrix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is only requested below Android O; on O and later the orientation is left unset
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_picture2);
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("image_url");
        // Expected in screen coordinates, since only the view's screen top is subtracted from it
        // later; if the extra is missing, the posted runnable throws and its catch swallows the
        // error.
        final Rect imageRect = intent.getParcelableExtra("image_rect");
        final ImageView.ScaleType scaleType = (ImageView.ScaleType) intent.getSerializableExtra("image_scale");

        // Both sides are 60 dp, so the geometry below treats the image content as a 60 dp square
        // when placing it in the start and end rectangles.
        final int width = DeviceUtils.dpToPx(60, this);
        final int height = DeviceUtils.dpToPx(60, this);

        pinchImage = (PinchImageView) findViewById(R.id.pic);
        background = findViewById(R.id.background);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A cached image gives an immediate thumbnail, otherwise the default avatar shows; in both
        // cases the full load below is requested at screen width by screen width.
        if (ImageLoaderManager.getInstance().isImageCached(imageUrl)) {
            ImageLoaderManager.getInstance().displayLargeThumbImage(imageUrl, pinchImage, ImageLoaderManager.createDefaultOptions());
        } else {
            pinchImage.setImageResource(R.drawable.default_avatar);
        }
        ImageLoaderManager.getInstance().displayImageResized(imageUrl, pinchImage, dm.widthPixels, dm.widthPixels,
                ImageLoaderManager.createDefaultOptions());

        // Posted so it runs after layout, when getWidth(), getHeight() and the global visible rect
        // hold real values.
        pinchImage.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pinchImage.setAlpha(1.f);
                    alphaAnimator = ObjectAnimator.ofFloat(background, "alpha", 0, 1);
                    alphaAnimator.setDuration(200);
                    alphaAnimator.start();
                    Rect locationOnScreen = new Rect();
                    pinchImage.getGlobalVisibleRect(locationOnScreen);
                    // Converts the source rect from screen to view coordinates vertically only;
                    // for example, a source top of 500 with the view's visible top at 75 gives
                    // 425. Horizontal values are used as passed.
                    imageRect.top -= locationOnScreen.top;
                    imageRect.bottom -= locationOnScreen.top;
                    startRect = new RectF(imageRect);
                    RectF endRect = new RectF(0, 0, pinchImage.getWidth(), pinchImage.getHeight());
                    // The zero-duration call snaps the view to the start rect, then the 200 ms
                    // call animates it to the full bounds; the matrix pair below follows the same
                    // pattern.
                    pinchImage.animateToRect(startRect, 0);
                    pinchImage.animateToRect(endRect, 200);
                    RectF start = new RectF();
                    PinchImageView.GeometryUtils.computeScaledRect(new RectF(imageRect), width, height, scaleType, start);
                    RectF end = new RectF();
                    PinchImageView.GeometryUtils.computeScaledRect(new RectF(0, 0, pinchImage.getWidth(), pinchImage.getHeight()),
                            width, height, ImageView.ScaleType.FIT_CENTER, end);
                    targetMatrix = new Matrix();
                    // Computed from end to start, so applying it makes the content look as it did
                    // in the source; animating to the identity matrix then settles it into
                    // fit-center.
                    PinchImageView.GeometryUtils.computeRectToRectMatrix(end, start, targetMatrix);
                    pinchImage.animateToMatrix(targetMatrix, 0);
                    pinchImage.animateToMatrix(new Matrix(), 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the image goes through the overridden finish(), so it plays the exit animation
        // rather than closing at once.
        pinchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinchImage.playSoundEffect(SoundEffectConstants.CLICK);
                finish();
            }
        });
    }

    /**
     * Returns early while any alpha animation runs, so taps during the 200 ms entry fade, or
     * repeated taps during the exit, are ignored. Otherwise it fades the background from its
     * current alpha to 0 and animates the image back to the stored rect and matrix; the real
     * finish happens only when the fade ends.
     */
    @Override
    public void finish() {
        try {
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                return;
            }
            alphaAnimator = ObjectAnimator.ofFloat(background, "alpha", background.getAlpha(), 0);
            alphaAnimator.setDuration(200);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Picture2Activity.super.finish();
                    // Removes the default window transition, so the custom zoom-out is the only
                    // visible exit animation.
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alphaAnimator.start();
            pinchImage.animateToRect(startRect, 200);
            pinchImage.animateToMatrix(targetMatrix, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
