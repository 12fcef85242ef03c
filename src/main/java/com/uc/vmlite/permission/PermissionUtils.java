/*
 * Static helpers for Android runtime permissions: reading and requesting them, checking rationale,
 * opening the app's settings screen, and remembering which permissions have been requested. The
 * platform calls are looked up by reflection on the passed object's class and cached in static
 * Method fields after the first successful lookup. Any failure falls back to a fixed answer
 * instead of throwing. A shared preferences file maps each permission name to false once a result
 * for it has come back, and needsRationale and isDeniedPermanently combine that flag with the
 * system's rationale answer.
 */
package com.uc.vmlite.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.uc.vmlite.common.BaseApplication;

import java.lang.reflect.Method;

public class PermissionUtils {
    /**
     * Computed once at class load. It is true from API level M, or when the build codename is
     * "MNC", whatever SDK_INT reports.
     */
    private static boolean marshmallowOrLater;

    static String prefsName = "permission_values";

    static {
        marshmallowOrLater = "MNC".equals(Build.VERSION.CODENAME)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isMarshmallowOrLater() {
        return marshmallowOrLater;
    }

    /**
     * 反射获得checkSelfPermission，Android M以上版本适用
     *
     * @param context    活动上下文
     * @param permission 权限名
     * @return 若已授权，返回PERMISSION_GRANTED(值为0,Integer)，反之为PERMISSION_DENIED(值为-1,Integer) ，可以查看 @see
     * {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     * @see android.content.pm.PackageManager#PERMISSION_DENIED
     * {@link android.content.pm.PackageManager#PERMISSION_DENIED}
     * 不管哪般，当反射失败时，统一返回PERMISSION_DENIED
     */
    static int queryPermission(Context context, String permission) {
        // Below M every permission counts as granted, so callers never issue requests there.
        if (!isMarshmallowOrLater()) return PackageManager.PERMISSION_GRANTED;
        if (context == null) return PackageManager.PERMISSION_DENIED;
        try {
            if (checkMethod == null) {
                // The method is looked up on the first context's class and reused for all later
                // calls.
                checkMethod = context.getClass().getMethod("checkSelfPermission", String.class);
                checkMethod.setAccessible(true);
            }
            // Unboxes the returned Integer; any reflection failure lands in the catch and reads as
            // denied.
            return (int) checkMethod.invoke(context, permission);
        } catch (Exception ignored) {
            return PackageManager.PERMISSION_DENIED;
        }
    }

    private static Method checkMethod;

    /**
     * Synchronized around the one-time lookup of the cached method. A null activity or a failed
     * invocation requests nothing.
     */
    static synchronized void requestPermissionsCompat(Activity activity, String[] permissions, int requestCode) {
        if (activity == null) return;
        try {
            if (requestMethod == null) {
                requestMethod = activity.getClass().getMethod("requestPermissions", String[].class, int.class);
                requestMethod.setAccessible(true);
            }
            requestMethod.invoke(activity, permissions, requestCode);
        } catch (Exception e) {
            //ignored
        }
    }

    private static Method requestMethod;


    /**
     * Not all granted and none needing rationale. Because needsRationale stays true until
     * markRequested runs, a set holding any never-requested permission is not reported here; after
     * a denial where the system gives no rationale and the flag is false, it is.
     */
    public static boolean isDeniedPermanently(Context context, String[] permissions) {
        return !allGranted(context, permissions) && !anyNeedsRationale(context, permissions);
    }

    public static boolean isGranted(Context context, String permission) {
        return PermissionUtils.queryPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean allGranted(Context context, String[] permissions) {
        // A null or empty array returns false, not true.
        if (permissions == null || permissions.length <= 0) return false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    /**
     * 检查当前是否已授予存储相关权限
     */
    public static boolean hasStoragePermission() {
        Context appContext = BaseApplication.getAppContext();
        return allGranted(appContext, PermissionConstants.PERMISSIONS);
    }

    /**
     * 反射获得shouldShowRequestPermissionRationale
     *
     * @param context    活动上下文
     * @param permission 权限名
     * @return 通过反射能获得结果时，返回方法执行结果，反之则一律返回false
     */
    public static boolean shouldShowRationale(Context context, String permission) {
        if (!isMarshmallowOrLater()) return false;
        if (context == null) return false;
        try {
            if (rationaleMethod == null) {
                // A context whose class lacks this method, or does not match the cached one, falls
                // to the catch and yields false.
                rationaleMethod = context.getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
                rationaleMethod.setAccessible(true);
            }
            return (boolean) rationaleMethod.invoke(context, permission);
        } catch (Exception ignored) {
            return false;
        }
    }

    private static Method rationaleMethod;

    public static void openAppSettings(Context context) {
        try {
            // Newer builds open the app details screen through a package: URI. NEW_TASK lets a
            // non-Activity context start it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } else { // pre-gingerbread
                // 访问应用信息界面
                Intent intent = new Intent();
                // Older builds target the settings app's details component directly and pass the
                // package name as the "pkg" extra.
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("pkg", context.getPackageName()); // 前面3步设置具体的应用信息界面。
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable ignored) {
            //ignored
        }

    }

    public static boolean shouldRequest(String permission) {
        // Defaults to true until markRequested writes false under the permission name.
        return getPrefs().getBoolean(permission, true);
    }

    //只要有一个权限需要显示rationale就返回true
    public static boolean anyNeedsRationale(Context context, String[] permissions) {
        // Null or empty input returns false, and the loop stops at the first permission that needs
        // rationale.
        boolean needRationale = false;
        if (permissions == null || permissions.length <= 0) return false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (needsRationale(context, permission)) {
                needRationale = true;
                break;
            }
        }
        return needRationale;
    }

    public static boolean needsRationale(Context context, String permission) {
        // True when the system says to show an explanation, or when no result for this permission
        // has been recorded yet.
        return shouldShowRationale(context, permission) || shouldRequest(permission);
    }

    static SharedPreferences getPrefs() {
        Context context = BaseApplication.getAppContext();
        // Keys are permission names in the application context's file. MODE_MULTI_PROCESS asks for
        // writes from other processes to be reread.
        return context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
    }

    static void markRequested(String permission) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(permission, false);
        // commit writes synchronously, so the flag is stored before markAllRequested moves on.
        editor.commit();
    }

    static void markAllRequested(String[] permissions) {
        // A null array records nothing; each name gets its own synchronous commit.
        if (permissions == null) return;
        for (String permission : permissions) {
            markRequested(permission);
        }
    }

}
