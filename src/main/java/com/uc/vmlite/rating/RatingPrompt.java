/*
 * Decides whether to ask the user for a store rating, and shows that dialog. Likes and unlikes are
 * counted through RatingStats. maybeShow runs shouldShow, and then showDialog marks the dialog as
 * shown, reports it and builds it. The yes button opens the market page and the second line opens
 * the feedback page. Both button listeners set ratedFlag, and the dismiss listener reads it to
 * decide whether a dismissal counts as a close.
 */
package com.uc.vmlite.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.manager.FeedbackUrlBuilder;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.dialog.DialogConfig;
import com.uc.vmlite.ui.dialog.DialogHelper;
import com.uc.vmlite.utils.DeviceUtils;

public class RatingPrompt {

    private RatingStats stats = new RatingStats();
    /**
     * Set by the yes and feedback clicks, so the dismiss listener can tell a choice from a plain
     * close.
     */
    private boolean ratedFlag = false;

    public void recordLike() {
        stats.increaseLikeCount();
    }

    public void recordUnlike() {
        stats.decreaseLikeCount();
    }

    public void maybeShow(Activity activity) {
        if (!shouldShow(activity)) {
            return;
        }
        showDialog(activity);
    }

    /**
     * Every check must pass: the dialog was not shown before, the five_stars_praise config is
     * positive, today's like count is strictly above it, and Google Play is installed.
     */
    private boolean shouldShow(Context context) {
        if (stats.isDialogShown()) {
            return false;
        }

        int praiseCount = AppConfig.getConfigInt("five_stars_praise");
        // A config of zero or below turns the prompt off entirely.
        if (praiseCount <= 0) {
            return false;
        }

        // The test is strictly greater: with a config of 5, the sixth like of the day is the first
        // that qualifies.
        if (stats.getLikeCount() <= praiseCount) {
            return false;
        }

        if (!DeviceUtils.isGooglePlayInstalled(context)) {
            return false;
        }
        return true;
    }

    private void showDialog(final Activity activity) {
        // Marked before the dialog appears, so later shouldShow calls return false however this
        // dialog ends.
        stats.markDialogShown();
        RatingReporter.reportShow();
        // Cleared for each showing, so a choice from an earlier dialog cannot hide this one's
        // close report.
        ratedFlag = false;
        final Dialog dialog = DialogHelper.createDialog(activity);
        DialogHelper.show(dialog, buildDialog(activity, dialog));
        dialog.show();
    }

    /**
     * Each button listener dismisses the dialog before it acts.
     */
    private DialogConfig buildDialog(final Context context, final Dialog dialog) {
        return new DialogConfig.Builder()
                .setShowCloseButton(true)
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setShowBgImage(true)
                .setBgImageUrl("drawable://2131165673")
                .setShowTitle(true)
                .setTitle(context.getResources().getString(R.string.rating_dialog_desc))
                .setShowYesButton(true)
                .setYesText(context.getResources().getString(R.string.rating_dialog_yes_button_text))
                .setYesTextSize(DeviceUtils.dpToPx(16.0F, context))
                .setYesListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Opens the store page and counts the choice as rated.
                        NavigationUtils.openMarketPage(context);
                        RatingReporter.reportStar();
                        ratedFlag = true;
                    }
                })
                .setShowNoButton(false)
                .setShowSecondLine(true)
                .setSecondLineText(context.getResources().getString(R.string.rating_dialog_no_button_text))
                .setSecondLineTextSize(DeviceUtils.dpToPx(14.0F, context))
                .setSecondLineTextColor(context.getResources().getColor(R.color.app_black))
                .setSecondLineListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The feedback choice also counts as rated, so no close event is
                                // reported for it.
                                String url = FeedbackUrlBuilder.buildFeedbackUrl();
                                NavigationUtils.openUgcWebView(context,
                                        url, "", context.getString(R.string.me_page_feedback), false,
                                        "five_start_dialog");
                                RatingReporter.reportSuggestion();
                                ratedFlag = true;
                            }
                        }
                )
                .setCancelable(true)
                .setCancelOnTouchOutside(true)
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reports a close only when neither button handler set ratedFlag, for
                        // example after the close button, the back key or a touch outside.
                        if (!ratedFlag) {
                            RatingReporter.reportClose();
                        }
                    }
                })
                .build();
    }
}
