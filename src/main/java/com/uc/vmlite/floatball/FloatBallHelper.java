/*
 * Decides whether the floating ball may start and starts it. The decision combines a config
 * switch, the platform version and three permissions: storage, usage-stats access and drawing over
 * other apps. It posts a delayed start of FloatService only when all of these pass.
 * canShowFloatBall joins hasUsageStatsPermission with the overlay check in
 * OverlayPermissionHelper, and scheduleShow builds on it. The class also opens the usage-access
 * settings screen and shows a full-screen permission guide.
 */
package com.uc.vmlite.floatball;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppGlobals;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.permission.PermissionUtils;

public class FloatBallHelper {
    public static boolean hasUsageStatsPermission(Context context) {
        if (context == null)
            return false;

        // The usage-stats app op does not exist before Lollipop, so the check reports it as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed lookup of the app's own info is logged and treated as not granted.
            if (applicationInfo == null)
                return false;

            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);

            // Only MODE_ALLOWED counts, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give
            // false.
            return mode == AppOpsManager.MODE_ALLOWED;
        }
    }

    public static void openUsageAccessSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // If no activity handles the action or the start is refused, nothing happens and the
            // caller gets no signal.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        } catch (SecurityException ignored) {
        }
    }

    public static boolean isFloatBallEnabled() {
        return AppConfig.getConfigBool("float_ball_enable", true);
    }

    public static boolean canShowFloatBall() {
        // The checks short-circuit with storage first, so the two system-service lookups run only
        // when the earlier checks pass.
        return PermissionUtils.hasStoragePermission()
                && hasUsageStatsPermission(BaseApplication.getAppContext())
                && OverlayPermissionHelper.canDrawOverlays(BaseApplication.getAppContext());
    }

    public static void scheduleShow(Context context, long delay) {
        if (isFloatBallEnabled()) {
            // A negative delay drops the request instead of posting it at once.
            if (delay < 0) {
                return;
            }
            if (isKitKatOrLower()) {
                return;
            }
            // Permissions are checked here, when scheduling, and not when the task runs. With a
            // delay of 3000 the service starts three seconds later even if a permission was
            // revoked in between.
            if (canShowFloatBall()) {
                AppGlobals.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FloatService.start(context);
                    }
                }, delay);
            }
        }
    }

    public static void showPermissionGuide(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_floatball_permission_guide, null);
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The empty text is replaced by the inflated guide view, and Gravity.FILL with zero
        // offsets stretches the guide across the screen.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setView(contentView);
        toast.show();
    }

    public static boolean isKitKatOrLower() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }
}
