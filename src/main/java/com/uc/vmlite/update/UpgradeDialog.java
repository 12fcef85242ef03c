/*
 * Shows the update prompt for an UpdateInfo and forwards the two button presses to a
 * DialogCallback. A forced update stops back and outside taps from dismissing the dialog and turns
 * the negative button into an exit; otherwise both buttons close it. Each press is reported before
 * the callback runs.
 */
package com.uc.vmlite.update;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DeviceUtils;

class UpgradeDialog {

    interface DialogCallback {
        void onExit();

        void onUpdate();
    }

    void show(Activity activity, UpdateInfo updateInfo, DialogCallback callback) {
        // No dialog appears without a live activity and update data, and the caller is not told.
        if (activity == null || activity.isFinishing() || updateInfo == null)
            return;

        final Dialog dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogLayout = LayoutInflater.from(activity).inflate(
                R.layout.upgrade_dialog_layout, null);
        dialog.setContentView(dialogLayout);

        TextView upgradeDialogTitle = (TextView) dialogLayout
                .findViewById(R.id.upgrade_dialog_title);
        upgradeDialogTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        TextView upgradeDialogSize = (TextView) dialogLayout.findViewById(R.id.upgrade_dialog_size);
        TextView upgradeDialogContent = (TextView) dialogLayout
                .findViewById(R.id.upgrade_dialog_content);
        Button upgradeDialogNoBtn = (Button) dialogLayout
                .findViewById(R.id.upgrade_dialog_negative_btn);

        // Back presses and outside taps can close only a non-forced prompt.
        if (updateInfo.forceUpdate) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        upgradeDialogNoBtn.setOnClickListener(view -> onNegativeClick(updateInfo, callback, dialog, view));

        Button upgradeDialogYesBtn = (Button) dialogLayout
                .findViewById(R.id.upgrade_dialog_positive_btn);
        upgradeDialogYesBtn.setOnClickListener(view -> onPositiveClick(updateInfo, callback, dialog, view));


        upgradeDialogNoBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        upgradeDialogYesBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        upgradeDialogTitle.setText("Update " + updateInfo.title);
        upgradeDialogContent.setText(updateInfo.content);
        // The size is the byte count from the reply, 0 if no positive value ever arrived,
        // formatted by DeviceUtils.
        upgradeDialogSize.setText("Download size:" + DeviceUtils.formatFileSize(updateInfo.size));

        if (updateInfo.forceUpdate) {
            upgradeDialogNoBtn.setText("EXIT");
        } else {
            upgradeDialogNoBtn.setText("NO THANKS");
        }

        dialog.show();
        // The two literals never match, so this report always passes false for the first argument.
        UpdateReporter.reportUpdatePopup("other".equals("gp"), updateInfo.forceUpdate);

        // Applied after show, these attributes size the window to its content in both directions.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private static void onNegativeClick(UpdateInfo updateInfo, DialogCallback callback, Dialog dialog, View view) {
        UpdateReporter.reportUpdatePopupClick("other".equals("gp"), updateInfo.forceUpdate, "no_thanks");
        // In a forced prompt the negative button exits the app and leaves the dialog open, so the
        // user cannot get past it.
        if (updateInfo.forceUpdate) {
            // exit
            if (callback != null) {
                callback.onExit();
            }
        } else {
            // isShowing avoids dismissing a dialog that is already closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private static void onPositiveClick(UpdateInfo updateInfo, DialogCallback callback, Dialog dialog, View view) {
        UpdateReporter.reportUpdatePopupClick("other".equals("gp"), updateInfo.forceUpdate, "update");
        // Without a callback the press is only reported, and the dialog stays open.
        if (callback != null) {
            callback.onUpdate();
            // A forced prompt stays up after Update, so the user still faces it if the update does
            // not complete.
            if (!updateInfo.forceUpdate) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }
}
