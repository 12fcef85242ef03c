/*
 * Activity base that stays registered on the default EventBus from creation until destruction;
 * subclasses need at least one @Subscribe method, or registration throws.
 */
package com.uc.vmlite.common.eventbus;

import android.os.Bundle;

import com.uc.vmlite.common.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class BaseEventBusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
