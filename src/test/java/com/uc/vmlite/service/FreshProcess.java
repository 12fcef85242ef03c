package com.uc.vmlite.service;

import com.uc.base.push.popup.PopupManager;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.core.ugc.ConnectivityReceiver;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric creates the Application anew for each test but keeps the program's static fields, as
 * no real process restart would. Before each start this clears what the last one left: the service
 * creators it registered, the popup manager that listened to its popup service, the receiver that
 * it registered with its own Application and the stats logger that it gave a sink.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            ((Map<?, ?>) field(ServiceRegistry.class, "creators").get(null)).clear();
            field(PopupManager.class, "instance").set(null, null);
            field(ConnectivityReceiver.class, "sInstance").set(null, null);
            field(Analytics.class, "instance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
