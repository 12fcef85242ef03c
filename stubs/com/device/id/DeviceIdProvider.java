/*
 * Stand-in for the maker's device-id SDK (com.device.id), which no registry serves: a random id made
 * once per install and kept in the app's private preferences.
 */
package com.device.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class DeviceIdProvider {

    public static synchronized String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_id_store", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
