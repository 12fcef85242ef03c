/*
 * Wraps an inflated empty-state view. It looks up the message text and the empty image once, so
 * callers can change them directly.
 */
package com.uc.vmlite.widgets.statelayout.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;

/**
 * 页面空数据状态
 */
public class EmptyStateHolder extends BaseStateHolder {
    public ImageView imageView;

    /**
     * The view must hold tv_message as a TextView and img_empty as an ImageView, or the casts
     * throw; a missing id leaves that field null.
     */
    public EmptyStateHolder(View emptyView) {
        this.messageView = (TextView) emptyView.findViewById(R.id.tv_message);
        this.imageView = (ImageView) emptyView.findViewById(R.id.img_empty);
    }
}
