/*
 * Holds a FrameLayout for page content. It assigns nothing itself, so callers must set
 * contentView.
 */
package com.uc.vmlite.widgets.statelayout.holders;

import android.widget.FrameLayout;

/**
 * 页面内容区域容器
 */
public class ContentStateHolder extends BaseStateHolder {
    public FrameLayout contentView;
}
