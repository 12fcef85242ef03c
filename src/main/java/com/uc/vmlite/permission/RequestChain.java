/*
 * Ties one PermissionTask to the caller's callback and serves as that task's queue entry. start
 * reports success at once when nothing is missing. Otherwise it enqueues itself; the queue calls
 * run to show the system dialog, and PermissionsManager later calls onGranted or onDenied.
 */
package com.uc.vmlite.permission;

public class RequestChain implements PermissionCallback, PermissionRequest {
    private PermissionTask permissionTask;
    private PermissionCallback callback;
    private PermissionQueue queue;

    public RequestChain(PermissionTask permissionTask) {
        this.permissionTask = permissionTask;
    }

    public void setQueue(PermissionQueue queue) {
        this.queue = queue;
    }

    public void start() {
        if (permissionTask == null) return;
        // setQueue must come before start: with no queue, a missing permission is neither
        // requested nor reported.
        if (!permissionTask.checkAllGranted()) {
            if (queue != null) {
                queue.enqueue(permissionTask.getRequestCode(), this);
            }
        } else {
            onGranted();
        }
    }

    @Override
    public void run() {
        if (permissionTask != null) {
            permissionTask.requestDenied();
        }
    }

    public PermissionCallback setCallback(PermissionCallback callback) {
        this.callback = callback;
        // Returns the callback just stored.
        return this.callback;
    }

    @Override
    public void onGranted() {
        if (callback != null) {
            callback.onGranted();
        }
    }

    @Override
    public void onDenied(String[] deniedPermissions) {
        if (callback != null) {
            callback.onDenied(deniedPermissions);
        }
    }

    @Override
    public int getRequestType() {
        return PermissionRequest.TYPE_CHAIN;
    }
}
