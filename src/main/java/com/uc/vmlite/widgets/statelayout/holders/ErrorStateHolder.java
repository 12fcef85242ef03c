/*
 * Wraps an inflated error-state view. It finds the message, the error image and the retry target
 * once, in the constructor.
 */
package com.uc.vmlite.widgets.statelayout.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;

/**
 * 页面错误状态
 */
public class ErrorStateHolder extends BaseStateHolder {
    public ImageView errorImageView;
    public View retryView;

    public ErrorStateHolder(View errorView) {
        this.messageView = (TextView) errorView.findViewById(R.id.tv_message);
        this.errorImageView = (ImageView) errorView.findViewById(R.id.img_error);
        // Kept as a plain View, so a view of any type with id tv_retry can serve as the retry
        // target.
        this.retryView = errorView.findViewById(R.id.tv_retry);
    }

}
