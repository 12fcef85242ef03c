/*
 * Stand-in for the maker's device-id SDK (com.device.id): the same id as DeviceIdProvider.
 */
package com.device.id;

import android.content.Context;

public class DeviceIdHelper {
    public static String getUtdid(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }
}
