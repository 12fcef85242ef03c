/*
 * Activity base for notice screens. Its two overrides only forward to BaseActivity, so they behave
 * exactly like the parent.
 */
package com.uc.vmlite.ui.me.notice;

import android.os.Bundle;
import android.view.View;

import com.uc.vmlite.common.BaseActivity;

public class NoticeBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
}
