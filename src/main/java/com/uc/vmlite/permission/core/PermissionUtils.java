/*
 * Checks whether permissions are granted, and requests storage permission through
 * StoragePermissionHelper using a wrapper PermissionCallback.
 */
package com.uc.vmlite.permission.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.uc.vmlite.permission.listener.PermissionCallback;

public class PermissionUtils {

    /**
     * check permissions
     */
    public static boolean hasPermissions(Context ctx, String... permissions) {

        // A null context counts as not granted.
        if (ctx == null) {
            return false;
        }

        try {
            // Stops with false at the first ungranted permission; an empty permission list skips
            // the loop and yields true.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            // An exception during the check is logged, and the method then returns false.
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 申请存储权限
     *
     * @param activity 当前页面activity
     */
    public static void requestWithSettingsFallback(Activity activity, PermissionCallback callback) {
        // Only onGranted and onShowRationale are forwarded, and the wrapper's other hooks keep
        // their no-op defaults. The helper reports a denial as onShowRationale followed by
        // onDenied, so a denial reaches the caller as onShowRationale.
        StoragePermissionHelper.requestStoragePermission(activity, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onShowRationale() {
                if (callback != null) {
                    callback.onShowRationale();
                }
            }

        });
    }

}
