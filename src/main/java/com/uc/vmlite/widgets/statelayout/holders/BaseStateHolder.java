/*
 * Shared base for state view holders, keeping their message TextView.
 */
package com.uc.vmlite.widgets.statelayout.holders;

import android.widget.TextView;

/**
 * 所有状态基类
 */
public class BaseStateHolder {
    public TextView messageView;
}
