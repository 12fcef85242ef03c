/*
 * Asks the launcher to add a home-screen shortcut to the main activity, guarded by a stored mark
 * so the request is made at most once while that config value stays set.
 */
package com.uc.vmlite.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;

public class ShortcutCreator {

    // Creates the launcher shortcut only once; the mark stores when it was requested.
    public static void createShortcut(Activity activity) {
        if (!TextUtils.isEmpty(AppConfig.getConfig("app_shortcut_mark")))
            return;
        // The mark is written before the broadcast, so a failed attempt is not repeated on later
        // calls.
        AppConfig.setConfig("app_shortcut_mark", String.valueOf(System.currentTimeMillis()));

        try {
            Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            Intent.ShortcutIconResource shortcutIconRes = Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher);
            ComponentName componentName = new ComponentName(activity.getPackageName(), "com.uc.vmlite.ui.MainActivity");
            Intent lIntent = new Intent(Intent.ACTION_MAIN).setComponent(componentName);
            lIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // A false "duplicate" extra asks the launcher not to add a second copy of an existing
            // shortcut.
            shortcutintent.putExtra("duplicate", false);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getResources().getString(R.string.app_name));
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconRes);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, lIntent);
            // If no launcher handles this action the broadcast has no effect; any exception while
            // building or sending it is only printed.
            activity.sendBroadcast(shortcutintent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
