/*
 * Entry points into Launcher: one shows the fragment an incoming intent names, the other opens
 * MvEditFragment with the template parcelled under "template" and request code 4.
 */
package com.uc.vmlite.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.base.net.model.MVArguments;
import com.uc.vmlite.mv.edit.MvEditFragment;

public class EditLauncher {

    public static void startFromIntent(FragmentActivity activity, Intent intent) {
        Launcher.showFragmentFromIntent(activity, intent);
    }

    public static void startMvEdit(Activity activity, MVArguments template) {
        Bundle args = new Bundle();
        args.putParcelable("template", template);
        Launcher.launchActivity(activity, MvEditFragment.class, args, 4);
    }

}
