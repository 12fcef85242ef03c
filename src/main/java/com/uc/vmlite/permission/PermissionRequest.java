/*
 * A queued permission request: a dispatch type constant and a run step.
 */
package com.uc.vmlite.permission;

/**
 * 权限请求
 */
public interface PermissionRequest {
    int TYPE_REFLECTIVE = 0;
    int TYPE_CHAIN = 1;

    int getRequestType();

    void run();
}
