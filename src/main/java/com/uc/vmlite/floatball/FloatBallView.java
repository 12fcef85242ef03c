/*
 * Draggable ball that lives in its own overlay window and moves that window by rewriting its
 * WindowManager layout params as touches arrive. Dragging centers the ball under the finger within
 * vertical bounds, and releasing snaps it to the nearer side edge and saves the position for the
 * next show. A short press counts as a click. The ball brightens while touched and fades back
 * three seconds after release.
 */
package com.uc.vmlite.floatball;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.StatusBarUtils;

public class FloatBallView extends FrameLayout {
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Press duration in ms below which a release is reported as a click; how far the finger moved
     * is not considered.
     */
    private final long clickTimeout = 200;
    private long touchDownTime;
    private WindowManager windowManager;
    /**
     * Read from the attached window on the first touch; while the view is not attached it stays
     * null and touches get only the default handling.
     */
    private WindowManager.LayoutParams layoutParams;
    private int screenHeight;
    private int screenWidth;
    private int statusBarHeight;
    private ImageView coverView;
    private ImageView newIconView;
    public FloatBallView(Context context) {
        super(context);
        initView(context);
    }

    public FloatBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_floatball, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this.context);
        screenHeight = DeviceUtils.getScreenHeight(this.context);
        screenWidth = DeviceUtils.getScreenWidth(this.context);
        coverView = (ImageView)findViewById(R.id.ivCover);
        newIconView = (ImageView)findViewById(R.id.ivNew);
        setAlpha(0.75f);
    }

    public ImageView getCoverImageView() {
        return coverView;
    }

    public void setNewIconVisibility(int visibility) {
        newIconView.setVisibility(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layoutParams == null) {
            layoutParams = (WindowManager.LayoutParams)getLayoutParams();
        }
        if (layoutParams == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                touchDownTime = System.currentTimeMillis();
                setAlpha(1.0f);
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // Raw coordinates are screen based: subtracting half the measured size centers the
                // ball on the finger, and subtracting the status bar height moves y into the
                // window's origin. x is clamped only at the left, y at both top and bottom.
                layoutParams.x = (int) event.getRawX() - getMeasuredWidth() / 2;
                layoutParams.y = (int) event.getRawY() - statusBarHeight - getMeasuredHeight() / 2;
                if (layoutParams.x < 0) layoutParams.x = 0;
                if (layoutParams.y < 0) layoutParams.y = 0;
                if (layoutParams.y > screenHeight - getMeasuredHeight() -statusBarHeight) {
                    layoutParams.y = screenHeight - getMeasuredHeight() -statusBarHeight;
                }
                updateLayout();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Snaps to the nearer edge: with a 1080 px screen and a 150 px ball the midpoint
                // is 465, so x = 500 goes to 930 and x = 400 goes to 0.
                if (layoutParams.x > (screenWidth - getMeasuredWidth()) / 2) {
                    layoutParams.x = screenWidth - getMeasuredWidth();
                } else {
                    layoutParams.x = 0;
                }
                savePosition(layoutParams.x, layoutParams.y);
                updateLayout();

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAlpha(0.75f);
                    }
                }, 3000);
                // The click fires after the snap, even if the finger moved, as long as the press
                // was short.
                if (System.currentTimeMillis() - touchDownTime < clickTimeout) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateLayout() {
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    private void savePosition(int x , int y) {
        AppConfig.setConfigInt("float_ball_x", x);
        AppConfig.setConfigInt("float_ball_y", y);
    }
}
