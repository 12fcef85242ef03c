/*
 * One permission name paired with its grant value, a PackageManager PERMISSION_GRANTED or
 * PERMISSION_DENIED constant.
 */
package com.uc.vmlite.permission.result;

public class PermissionResult {
    public String permission;
    public int grantResult;
}
