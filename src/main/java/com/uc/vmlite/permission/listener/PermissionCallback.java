/*
 * Permission outcome hooks that all do nothing by default, so subclasses override only what they
 * need.
 */
package com.uc.vmlite.permission.listener;

public class PermissionCallback {
    public void onGranted() {

    }

    public void onShowRationale() {

    }

    public void onDenied() {

    }

    public void onRequest() {

    }
}
