/*
 * Checks a fixed set of permissions for one request code and asks the system only for those found
 * missing. checkAllGranted records the indexes of the missing ones, and getDeniedPermissions and
 * requestDenied read that record, so checkAllGranted must run first.
 */
package com.uc.vmlite.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionTask {
    private Activity activity;
    private int requestCode;
    private String[] permissions;
    private List<Integer> deniedIndexes;

    public PermissionTask(Activity activity, int requestCode, String[] permissions) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
        deniedIndexes = new ArrayList<>();
    }

    /**
     * Below Android M the list stays empty and the result is true; a null array also counts as all
     * granted.
     */
    public boolean checkAllGranted() {
        deniedIndexes.clear();
        if (!PermissionUtils.isMarshmallowOrLater()) return true;
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                int result = PermissionUtils.queryPermission(activity, permissions[i]);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    deniedIndexes.add(i);
                }
            }
        }
        return deniedIndexes.size() == 0;
    }

    /**
     * Maps the stored indexes back to names in their original order: for A, B, C with only B
     * missing, indexes [1] give ["B"].
     */
    public String[] getDeniedPermissions() {
        String[] deniedPerms = new String[deniedIndexes.size()];
        for (int i = 0; i < deniedPerms.length; i++) {
            deniedPerms[i] = permissions[deniedIndexes.get(i)];
        }
        return deniedPerms;
    }

    /**
     * Uses this task's code so the result can be matched to its queue entry, and does nothing when
     * no permission was recorded as missing.
     */
    public void requestDenied() {
        if (deniedIndexes.size() <= 0) return;
        String[] permissions = getDeniedPermissions();
        PermissionUtils.requestPermissionsCompat(activity, permissions, requestCode);
    }

    public int getRequestCode() { return requestCode; }
}
