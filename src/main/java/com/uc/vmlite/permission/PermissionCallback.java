/*
 * Receives a permission request's outcome: all granted, or the denied names.
 */
package com.uc.vmlite.permission;

public interface PermissionCallback {
    void onGranted();

    void onDenied(String[] deniedPermissions);
}
