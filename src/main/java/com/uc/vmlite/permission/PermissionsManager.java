/*
 * Process-wide entry point that starts permission requests and routes the system's result back
 * into the queue. Requests go through the queue's RequestChain path. The host's
 * onRequestPermissionsResult must be forwarded here, because only the cancel calls in this class
 * free the queue for its next entry. A result marks its permissions as requested, looks up the
 * queued request by code, calls it back according to its type, and then cancels that code.
 */
package com.uc.vmlite.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.uc.vmlite.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {

    private PermissionQueue queue;

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance and its queue are created on the first getInstance call.
         */
        private static PermissionsManager INSTANCE = new PermissionsManager();
    }

    private PermissionsManager() {
        queue = new PermissionQueue();
    }

    public static PermissionsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        queue.requestPermissions(activity, permissions, callback);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Empty arrays come back when the system dialog is interrupted; such results record
        // nothing and cancel the request so the queue can move on.
        if (permissions == null || grantResults == null
                || permissions.length == 0 || grantResults.length == 0) {
            queue.cancel(requestCode);
            return;
        }

        // Marking happens before dispatch, so callbacks already see these permissions as
        // requested.
        PermissionUtils.markAllRequested(permissions);

        PermissionRequest request = queue.findRequest(requestCode);
        // When no queued entry has this code, nothing is dispatched and the queue is left
        // unchanged.
        if (request == null) return;

        boolean allGranted = true;
        // Types other than the two known ones leave allGranted true and dispatch nothing.
        switch (request.getRequestType()) {
            case PermissionRequest.TYPE_REFLECTIVE:
                allGranted &= dispatchReflective((ReflectiveRequest) request, permissions, grantResults);
                break;
            case PermissionRequest.TYPE_CHAIN:
                allGranted &= dispatchChain((RequestChain) request, permissions, grantResults);
                break;
        }
        Logger.log("PermissionsManager", "onRequestPermissionsResult requestCode:" + requestCode + " allGranted:" + allGranted);
        queue.cancel(requestCode);
    }

    private boolean dispatchReflective(ReflectiveRequest request, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        if (request != null) {
            // Any result that is not granted makes the outcome false. If all are granted the
            // stored target method runs; otherwise the subclass executes with its args.
            for (int grantResult : grantResults) {
                allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                request.invokeTarget();
            } else {
                request.runWithArgs();
            }
        }
        return allGranted;
    }

    private boolean dispatchChain(RequestChain request, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        if (request != null) {
            List<String> deniedPermissions = new ArrayList<>();
            // Pairs grantResults with permissions by index; for example, permissions [A, B] with
            // results [granted, denied] give the denied list ["B"].
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            allGranted = deniedPermissions.isEmpty();
            if (allGranted) {
                request.onGranted();
            } else {
                request.onDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));
            }
        }
        return allGranted;
    }


}
