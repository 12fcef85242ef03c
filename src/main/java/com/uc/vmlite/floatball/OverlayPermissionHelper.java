/*
 * Wraps the WindowManager used to add and remove floating views, and decides per platform version
 * and device whether the app may draw over other apps. Above Nougat canDrawOverlays uses the
 * public Settings check. On older versions it either assumes the permission or reads the app op by
 * reflection through checkOpLegacy. openOverlaySettings sends the user to the system permission
 * screen when one exists.
 */
package com.uc.vmlite.floatball;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.util.List;

public class OverlayPermissionHelper {
    private static boolean initialized;
    private static WindowManager windowManager;

    /**
     * The WindowManager is fetched once from the application context, so views added and removed
     * through this class go to the same manager.
     */
    private static void initWindowManager() {
        if (initialized)
            return;

        initialized = true;
        windowManager = (WindowManager) BaseApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static void addView(View view, WindowManager.LayoutParams params) {
        if (view == null)
            return;

        initWindowManager();
        windowManager.addView(view, params);
    }

    public static void removeView(View view) {
        if (view == null)
            return;

        initWindowManager();
        try {
            // Removing a view that is not attached throws IllegalArgumentException, which is
            // swallowed so a repeated removal does no harm.
            windowManager.removeView(view);
        } catch (IllegalArgumentException e) {
        }
    }

    public static boolean canDrawOverlays(Context context) {
        // Up to Nougat the result is true unless a device-specific case below sends it to
        // checkOpLegacy. For example, API 24 on the matched manufacturer, where Toast$TN has no
        // handleShow method, uses the reflective app-op check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            if (isXiaomi()) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    boolean bad = false;
                    try {
                        Class<?> clz = Class.forName("android.widget.Toast$TN");
                        clz.getDeclaredMethod("handleShow"); // hidden method checked
                    } catch (Exception e) {
                        bad = true;
                    }
                    if (bad)
                        return checkOpLegacy(context);

                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    if (DeviceUtils.isMiui())
                        return checkOpLegacy(context);
                }
            }
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This branch runs only above Nougat, because every lower level returns in the first
            // branch.
            return Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOpLegacy(context);
        }
        return true;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    private static boolean checkOpLegacy(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // checkOp is not part of the public SDK, so it is looked up by reflection. Any
                // failure, such as a missing method or an exception from the call, gives false.
                Method checkOpMethod = manager.getClass().getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
                // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
                int mode = (Integer) checkOpMethod.invoke(manager, new Object[]
                        {24, Binder.getCallingUid(), context.getPackageName()});
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static void openOverlaySettings(Context context) {
        try {
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package URI points the settings screen at this app's own entry.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            if (intent != null) {
                List<ResolveInfo> infoList = context.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Starting only when an activity resolves avoids ActivityNotFoundException. Below
                // Marshmallow no intent is built and nothing happens.
                if (infoList.size() > 0) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
