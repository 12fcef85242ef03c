/*
 * Requests WRITE_EXTERNAL_STORAGE and maps the dispatcher's list-based outcome onto a
 * PermissionCallback. If the permission is already held, onGranted is called at once and no
 * request is launched; otherwise PermissionDispatcher runs the request.
 */
package com.uc.vmlite.permission.core;

import android.Manifest;
import android.app.Activity;

import com.uc.base.misc.ListenerRegistry;
import com.uc.vmlite.permission.listener.PermissionActionBase;
import com.uc.vmlite.permission.listener.PermissionCallback;
import com.uc.vmlite.permission.listener.PermissionResultListener;

import java.util.List;

public class StoragePermissionHelper {

    /**
     * Static registry of actions, asked on a grant to dispatch PermissionActionBase.execute before
     * the caller's onGranted runs.
     */
    private static ListenerRegistry<PermissionActionBase> callbackHolder = new ListenerRegistry<>(
            false);

    static void requestStoragePermission(Activity activity, PermissionCallback callback) {
        if (PermissionUtils.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // With one permission requested, at most one of the listener methods below runs per
        // result.
        PermissionDispatcher.requestWithRationale(activity, new PermissionResultListener() {
            @Override
            public void onGranted(List<String> permissions) {
                callbackHolder.dispatch(PermissionActionBase::execute);
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onShowRationale(List<String> permissions) {
                // A rationale outcome is reported to the callback as onRequest.
                if (callback != null) {
                    callback.onRequest();
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                if (callback != null) {
                    // A denial calls onShowRationale and then onDenied, in that order.
                    callback.onShowRationale();
                    callback.onDenied();
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
