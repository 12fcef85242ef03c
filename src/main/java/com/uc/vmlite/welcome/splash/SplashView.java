/*
 * Builds the splash screen in code: the poster fills the frame, cropped to it, and the countdown
 * label sits over it in the top end corner. The owning screen drives the label through
 * showCountdown and updateCountdown; the view keeps no timer of its own.
 */
package com.uc.vmlite.welcome.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.MainPresenter;
import com.uc.vmlite.utils.DensityUtils;

/**
 * The launch poster. A tap on the poster opens its link, a tap on the countdown skips it; both go
 * through the presenter, which then shows home.
 */
public class SplashView extends FrameLayout {

    private final TextView countdownView;

    public SplashView(Activity activity, final MainPresenter presenter, Bitmap bitmap) {
        super(activity);
        setBackgroundResource(R.color.splash_background);

        ImageView posterView = new ImageView(activity);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        posterView.setImageBitmap(bitmap);
        posterView.setOnClickListener(v -> presenter.openSplashLink());
        addView(posterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        countdownView = new TextView(activity);
        countdownView.setBackgroundResource(R.color.splash_skip_background);
        countdownView.setTextColor(getResources().getColor(R.color.splash_skip_text));
        int padding = DensityUtils.dpToPx(activity, 8);
        // 8 dp above and below, twice that at the sides.
        countdownView.setPadding(padding * 2, padding, padding * 2, padding);
        countdownView.setOnClickListener(v -> presenter.skipSplash());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        // 32 dp from the top and 16 dp from the right edge.
        params.topMargin = DensityUtils.dpToPx(activity, 32);
        params.rightMargin = DensityUtils.dpToPx(activity, 16);
        addView(countdownView, params);
    }

    public void showCountdown(boolean show) {
        // GONE takes the label out of the layout as well as hiding it.
        countdownView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateCountdown(int seconds) {
        // The seconds value is passed as the format argument of the splash_skip string.
        countdownView.setText(getResources().getString(R.string.splash_skip, seconds));
    }
}
