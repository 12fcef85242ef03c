/*
 * Sends a permission request through PermissionRequest and sorts the outcome into granted,
 * rationale and denied groups for a ComponentResultListener. When results arrive, dispatchResults
 * asks ActivityCompat whether a rationale should be shown for each permission that was not
 * granted. Each non-empty group is reported in the order granted, denied, rationale, so one
 * request can lead to several listener calls.
 */
package com.uc.vmlite.permission.component.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.uc.vmlite.permission.component.listener.ComponentResultListener;
import com.uc.vmlite.permission.result.PermissionResult;

import java.util.ArrayList;
import java.util.List;

class PermissionDispatcher {

    static void requestWithRationale(final Activity activity, final ComponentResultListener resultListener, String... permissions) {
        // Each call creates a new lambda object that holds the activity and the listener, and
        // PermissionActivity.start turns that object's hashCode into the request code.
        PermissionRequest.request(
                results -> onPermissionsChecked(activity, resultListener, results),
                permissions
        );
    }

    private static void onPermissionsChecked(Activity activity, final ComponentResultListener resultListener,
                                             ArrayList<PermissionResult> results) {

        dispatchResults(activity, results, resultListener);
    }

    private static void dispatchResults(
            Activity activity,
            ArrayList<PermissionResult> results,
            ComponentResultListener resultListener) {
        // With no listener, the results are dropped.
        if (resultListener == null) {
            return;
        }

        List<String> deniedPermissions = new ArrayList<>();
        List<String> showRationalePermissions = new ArrayList<>();
        List<String> grantedPermissions = new ArrayList<>();
        for (PermissionResult item : results) {
            // Ungranted permissions are split: true from the rationale check goes to the rationale
            // group, and false is counted as denied.
            if (item.grantResult != PackageManager.PERMISSION_GRANTED) {
                boolean shouldRational = shouldShowRationale(activity, item.permission);
                if (shouldRational) {
                    showRationalePermissions.add(item.permission);
                } else {
                    deniedPermissions.add(item.permission);
                }
            } else {
                grantedPermissions.add(item.permission);
            }
        }

        // Empty groups are skipped, so an empty results list produces no listener calls.
        if (grantedPermissions.size() > 0) {
            resultListener.onGranted(grantedPermissions);
        }
        if (deniedPermissions.size() > 0) {
            resultListener.onDenied(deniedPermissions);
        }
        if (showRationalePermissions.size() > 0) {
            resultListener.onShowRationale(showRationalePermissions);
        }
    }

    private static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

}
