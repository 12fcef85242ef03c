/*
 * Helpers for requesting storage permission, checking permissions and opening the app's settings
 * screen. requestWithSettingsFallback delegates to StoragePermissionHelper through a wrapper
 * callback that forwards the granted, rationale and denied outcomes and also shows
 * PermissionDialog on a denial. hasPermissions and openAppSettings stand alone and catch their own
 * exceptions.
 */
package com.uc.vmlite.permission.component.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.uc.vmlite.permission.dialog.PermissionDialog;
import com.uc.vmlite.utils.DeviceUtils;

public class PermissionUtils {

    /**
     * 申请存储权限，被拒绝时调用 PermissionDialog
     *
     * @param activity 当前页面activity
     */
    public static void requestWithSettingsFallback(Activity activity, ComponentCallback callback) {
        // The wrapper tolerates a null caller callback. Its onRequest is not overridden, so the
        // caller's onRequest is not reached through this path.
        StoragePermissionHelper.requestStoragePermission(activity, new ComponentCallback() {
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

            @Override
            public void onDenied() {
                if (callback != null) {
                    callback.onDenied();
                }
                // The dialog is shown on every denial, even when callback is null, after the
                // caller has been told.
                PermissionDialog.show(activity);
            }
        });
    }

    /**
     * check permissions
     */
    public static boolean hasPermissions(Context ctx, String... permissions) {

        // A null context counts as not granted.
        if (ctx == null) {
            return false;
        }

        try {
            // Returns false at the first permission not granted. With no permissions given, the
            // loop is skipped and the result is true.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            // Any exception thrown while checking is logged, and the method then returns false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 打开应用设置页面
     *
     * @param context 上下文
     */
    public static void openAppSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            // When DeviceUtils.isMiui reports true, a vendor action is used with the package name
            // in the extra_pkgname extra. Otherwise the standard application details screen opens
            // with a URI such as package:<package name>.
            if (DeviceUtils.isMiui()) {
                Intent miuiPermIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                miuiPermIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(miuiPermIntent);
            } else {
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // A failure to start either screen, such as no activity handling the intent, is logged
            // and ignored.
            e.printStackTrace();
        }
    }

}
