/*
 * Opens fragments inside a generic host activity. launchActivity sends the fragment's class name
 * under "key_1", and showFragmentFromIntent reads that name back from an intent, instantiates the
 * class and shows it over the whole content view. Any failure to get a fragment finishes the
 * activity.
 */
package com.uc.vmlite.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.uc.vmlite.common.activity.ElveRixActivity;
import com.elverix.base.log.Logger;
import com.elverix.base.util.CommonUtils;

class Launcher {
    /**
     * Starts the ElveRixActivity host, which rebuilds the fragment named under "key_1". Launch
     * exceptions are logged and swallowed, so the caller gets no result and no error.
     */
    static void launchActivity(Activity activity, Class fragmentClass, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ElveRixActivity.class);
        intent.putExtra("key_1", fragmentClass.getName());
        if (args != null) {
            // Extras are merged after "key_1", so an args entry with that key would replace the
            // class name.
            intent.putExtras(args);
        }

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            logError("launch " + intent + " exp:" + e.getMessage());
        }
    }

    static void showFragmentFromIntent(FragmentActivity activity, Intent data) {
        if (data == null) {
            activity.finish();
            return;
        }

        String name = data.getStringExtra("key_1");
        if (CommonUtils.isEmpty(name)) {
            activity.finish();
            return;
        }

        Fragment fragment = null;
        try {
            // newInstance needs an accessible no-argument constructor; otherwise the exception is
            // logged and fragment stays null.
            Object object = Class.forName(name).newInstance();
            if (object instanceof Fragment) {
                fragment = (Fragment) object;
            }
        } catch (Exception e) {
            logError("create fragment failed, exp:" + e.getMessage());
        }

        if (fragment == null) {
            logError("create fragment failed, intent=" + data);
            activity.finish();
            return;
        }

        // All extras, including "key_1", become the fragment's arguments.
        if (data.getExtras() != null) {
            fragment.setArguments(data.getExtras());
        }

        // Replaces whatever is in the window's content view; commit schedules the transaction
        // rather than running it at once.
        activity.getSupportFragmentManager().beginTransaction()
            .replace(android.R.id.content, fragment)
            .commit();
    }

    private static void logError(String msg) {
        Logger.logDebug("VMLauncher", msg);
    }
}
