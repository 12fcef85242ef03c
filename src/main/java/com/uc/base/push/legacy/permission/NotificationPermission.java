/*
 * Reports whether the app may post notifications, choosing the check by Android version: from
 * KitKat through N it reads the post-notification app op through reflection on AppOpsManager, and
 * above N it asks NotificationManagerCompat. Below KitKat, or when any step throws, it answers
 * true.
 */
package com.uc.base.push.legacy.permission;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationPermission {
  @SuppressLint("NewApi")
  public static boolean areNotificationsEnabled(Context context) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
        AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = applicationInfo.uid;
        Class appOpsClass = Class.forName(AppOpsManager.class.getName());
        Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
        // OP_POST_NOTIFICATION and checkOpNoThrow are looked up by name at run time. Because the
        // field is static, the argument passed to get is ignored.
        Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
        int value = (int) opPostNotificationValue.get(Integer.class);
        // Only MODE_ALLOWED counts as enabled; any other mode the op returns gives false.
        return (Integer)checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
      } else {
        return true;
      }
    } catch (Exception e){
      e.printStackTrace();
    }
    // Reached only after an exception, so a failed lookup treats notifications as enabled.
    return true;
  }
}
