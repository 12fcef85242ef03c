/*
 * Requests WRITE_EXTERNAL_STORAGE and maps the dispatcher's list-based outcome onto a
 * ComponentCallback. When the permission is already held, the callback gets onGranted at once and
 * no request is launched. Otherwise onRequest fires first, and then PermissionDispatcher runs the
 * request.
 */
package com.uc.vmlite.permission.component.core;

import android.Manifest;
import android.app.Activity;

import com.uc.base.misc.ListenerRegistry;
import com.uc.vmlite.permission.component.listener.ComponentActionBase;
import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.uc.vmlite.permission.component.listener.ComponentResultListener;

import java.util.List;

public class StoragePermissionHelper {

    /**
     * Static registry of actions; on a grant it is asked to dispatch ComponentActionBase.execute
     * before the caller's onGranted runs.
     */
    private static ListenerRegistry<ComponentActionBase> callbackHolder = new ListenerRegistry<>(false);

    static void requestStoragePermission(Activity activity, ComponentCallback callback) {
        if (PermissionUtils.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // onRequest fires only when a system request is about to be made.
        if(callback!=null){
            callback.onRequest();
        }
        // With a single permission, at most one of the three listener methods runs per result.
        PermissionDispatcher.requestWithRationale(activity, new ComponentResultListener() {
            @Override
            public void onGranted(List<String> permissions) {
                callbackHolder.dispatch(ComponentActionBase::execute);
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onShowRationale(List<String> permissions) {
                if (callback != null) {
                    callback.onShowRationale();
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
