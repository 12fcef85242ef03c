package com.uc.vmlite.permission;

import android.Manifest;

/**
 * Permission groups that the app asks for together.
 */
public class PermissionConstants {
    /**
     * Storage, needed to scan and save local videos and pictures.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
