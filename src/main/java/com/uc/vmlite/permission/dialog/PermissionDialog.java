/*
 * Shows a guide dialog about storage access whose button sends the user to the app's system
 * settings screen.
 */
package com.uc.vmlite.permission.dialog;

import android.app.Activity;

import com.uc.vmlite.R;
import com.uc.vmlite.permission.component.core.PermissionUtils;

public class PermissionDialog {

    public static void show(Activity activity) {
        // Skips null or finishing activities and shows nothing for them.
        if (isUnavailable(activity)) {
            return;
        }

        PermissionGuideDialog permissionGuideDialog = new PermissionGuideDialog(activity);
        permissionGuideDialog.setTitleRes(R.string.permissions_album_title);
        permissionGuideDialog.setContentRes(R.string.permissions_album_content);
        permissionGuideDialog.setIconRes(R.drawable.permission_storage);
        permissionGuideDialog.setButtonRes(R.string.g_ok);
        permissionGuideDialog.setClickListener(()->{
            openSettings(activity);
        });
        permissionGuideDialog.show();
    }

    private static void openSettings(Activity activity){
        // Uses the PermissionUtils from the component.core package, not the one in the permission
        // package.
        PermissionUtils.openAppSettings(activity);
    }

    private static boolean isUnavailable(Activity activity) {
        return activity == null || activity.isFinishing();
    }
}
