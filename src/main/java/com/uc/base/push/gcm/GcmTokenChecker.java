/*
 * Registers the current Firebase token with the server only when AppPrefs holds no cached push
 * token; an Exception thrown during the check only prints a stack trace.
 */
package com.uc.base.push.gcm;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.uc.vmlite.common.AppPrefs;

public class GcmTokenChecker {

    public static void checkTokenSafely() {
        try {
            checkToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void checkToken() {

        String tokenCached = AppPrefs.getPushToken();
        // A token is cached after a successful registration, or as soon as onNewToken receives
        // one, so either case skips the Firebase lookup.
        if (!TextUtils.isEmpty(tokenCached)) {
            return;
        }

        String tokenReal = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(tokenReal)) {
            GcmTokenRegistry.getInstance().registerWithServer(tokenReal);
        } else {
            Log.i("TokenCheck", "token = null");
        }
    }
}
