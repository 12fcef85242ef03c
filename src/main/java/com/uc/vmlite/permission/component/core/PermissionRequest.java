/*
 * Entry point for permission requests: request hands a callback and permission names to
 * PermissionActivity.start, and ResultCallback receives the list of PermissionResult items for
 * that request.
 */
package com.uc.vmlite.permission.component.core;

import java.util.ArrayList;

import com.uc.vmlite.permission.result.PermissionResult;

public class PermissionRequest {

    public static void request(ResultCallback resultCallback, String... permissions) {
        PermissionActivity.start(resultCallback, permissions);
    }

    public interface ResultCallback {
        void onPermissionResult(ArrayList<PermissionResult> results);
    }

}
