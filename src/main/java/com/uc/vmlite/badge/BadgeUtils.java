package com.uc.vmlite.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.redpoint.RedPointLog;
import com.uc.vmlite.utils.PrefUtils;

/**
 * Keeps the unread count on the launcher icon. The count is stored, so it survives restarts, and
 * each change is broadcast to launchers that read the badge intent.
 */
public class BadgeUtils {

    static final String KEY_BADGE_COUNT = "launcher_badge_count";
    private static final long CLEAR_DELAY_MILLIS = 1000L;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable clearTask = () -> setBadgeCount(0);

    public static int getBadgeCount() {
        return PrefUtils.getInt(KEY_BADGE_COUNT, 0);
    }

    public static void addBadgeCount(int count) {
        // A pending clear would drop the new count, so it is cancelled first.
        handler.removeCallbacks(clearTask);
        setBadgeCount(getBadgeCount() + count);
    }

    /**
     * Clears the badge after a second, so repeated calls while the app opens clear it once.
     */
    public static void clearBadgeDelayed() {
        handler.removeCallbacks(clearTask);
        handler.postDelayed(clearTask, CLEAR_DELAY_MILLIS);
    }

    private static void setBadgeCount(int count) {
        int badge = Math.max(0, count);
        PrefUtils.commitInt(KEY_BADGE_COUNT, badge);
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent != null ? launchIntent.getComponent() : null;
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badge);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RedPointLog.logBadge("badge count:" + badge);
    }
}
