/*
 * Fragment base registered on the default EventBus between onCreate and onDestroy; EventBus
 * rejects registration when a subclass declares no @Subscribe method.
 */
package com.uc.vmlite.common.eventbus;

import android.os.Bundle;

import com.uc.vmlite.common.VisibilityAwareComponent;

import org.greenrobot.eventbus.EventBus;

public class BaseEventBusFragment extends VisibilityAwareComponent {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
