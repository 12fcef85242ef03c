/*
 * Adds a right-hand image button to the header. The button is built on the first call to
 * setRightImageRes or setRightListener and reused after that.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.widgets.header.HeaderView;

/**
 * Title bar whose right part is a single image button.
 */
public class VMTitleBar extends HeaderView {

    private ImageView rightImage;

    public VMTitleBar(Context context) {
        super(context);
    }

    public VMTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(int titleRes) {
        setTitleRes(titleRes);
    }

    public void setBackListener(OnClickListener listener) {
        setBackClickListener(listener);
    }

    public void setRightImageRes(int drawableRes) {
        ensureRightImage().setImageResource(drawableRes);
    }

    public void setRightListener(OnClickListener listener) {
        ensureRightImage().setOnClickListener(listener);
    }

    private ImageView ensureRightImage() {
        if (rightImage == null) {
            rightImage = new ImageView(getContext());
            rightImage.setScaleType(ImageView.ScaleType.CENTER);
            // A 48dp square width in pixels, 144 px at density 3, spanning the full bar height.
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            // Clears any layout setRightLayout placed there; showing the container undoes
            // hideRightLayout.
            getRightContainer().removeAllViews();
            getRightContainer().addView(rightImage, new FrameLayout.LayoutParams(size, FrameLayout.LayoutParams.MATCH_PARENT));
            getRightContainer().setVisibility(VISIBLE);
        }
        return rightImage;
    }
}
