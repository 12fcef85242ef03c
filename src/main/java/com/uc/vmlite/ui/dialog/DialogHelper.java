/*
 * Builds and fills a shared dialog layout from a DialogConfig. createDialog makes a transparent,
 * title-less Dialog with common_dialog_layout as its content. Every apply step needs that layout,
 * because each one looks up its views by id in it. show then sets visibility, text, styling and
 * listeners part by part, and finally the cancel flags; it does not display the dialog itself. The
 * background-image choice also decides the corner shape of the white panel.
 */
package com.uc.vmlite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.round.RoundTextView;

public class DialogHelper {
    public static Dialog createDialog(Activity activity) {
        // The content view must be set here before show; otherwise every findViewById in the apply
        // steps returns null.
        Dialog dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog_layout);
        return dialog;
    }

    public static void show(Dialog dialog, DialogConfig config) {
        applyCloseButton(dialog, config);

        applyBgImage(dialog, config);

        applyTitle(dialog, config);

        applyContent(dialog, config);

        applyButtons(dialog, config);

        applyListeners(dialog, config);

        applyCancelable(dialog, config);
    }

    private static void applyCloseButton(Dialog dialog, DialogConfig config) {
        ImageView iv = dialog.findViewById(R.id.common_dialog_close_button);
        if (config.getShowCloseButton()) {
            iv.setVisibility(View.VISIBLE);
            // A null close listener leaves any existing click listener on the close icon
            // untouched.
            if (config.getCloseListener() != null) {
                iv.setOnClickListener(config.getCloseListener());
            }
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    private static void applyBgImage(Dialog dialog, DialogConfig config) {
        ImageView iv = dialog.findViewById(R.id.common_dialog_bg);
        if (config.getShowBgImage()) {
            iv.setVisibility(View.VISIBLE);
            // An empty URL keeps the image view visible but loads nothing into it.
            if (!TextUtils.isEmpty(config.getBgImageUrl())) {
                ImageLoaderManager.getInstance().displayImage2(config.getBgImageUrl(), iv, DisplayImageOptions.createSimple());
            }
            setBottomRoundedBackground(dialog);
        } else {
            iv.setVisibility(View.GONE);
            setAllRoundedBackground(dialog);
        }
    }

    private static void applyTitle(Dialog dialog, DialogConfig config) {
        TextView tv = dialog.findViewById(R.id.common_dialog_title);
        if (config.getShowTitle()) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(config.getTitle());
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private static void applyContent(Dialog dialog, DialogConfig config) {
        TextView tv = dialog.findViewById(R.id.common_dialog_content);
        if (config.getShowContent()) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(config.getContent());
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private static void applyButtons(Dialog dialog, DialogConfig config) {
        RoundTextView yesButton = dialog.findViewById(R.id.common_dialog_first_line_yes_button);
        if (config.getShowYesButton()) {
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setText(config.getYesText());
            // Integer.MAX_VALUE means unset and keeps the layout's size. A set size is in pixels,
            // so 42 means 42 px rather than 42 sp.
            if (config.getYesTextSize() != Integer.MAX_VALUE) {
                yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getYesTextSize());
            }
            if (config.getYesTextColor() != Integer.MAX_VALUE) {
                yesButton.setTextColor(config.getYesTextColor());
            }
            // Set even when null, which clears any earlier click listener on the button.
            yesButton.setOnClickListener(config.getYesListener());
        } else {
            yesButton.setVisibility(View.GONE);
        }

        RoundTextView noButton = dialog.findViewById(R.id.common_dialog_first_line_no_button);
        if (config.getShowNoButton()) {
            noButton.setVisibility(View.VISIBLE);
            noButton.setText(config.getNoText());
            if (config.getNoTextSize() != Integer.MAX_VALUE) {
                noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getNoTextSize());
            }
            if (config.getNoTextColor() != Integer.MAX_VALUE) {
                noButton.setTextColor(config.getNoTextColor());
            }
            noButton.setOnClickListener(config.getNoListener());
        } else {
            noButton.setVisibility(View.GONE);
        }

        // The third action is a plain TextView, styled with the same unset checks as the buttons.
        TextView tv = dialog.findViewById(R.id.common_dialog_second_line_no_button);
        if (config.getShowSecondLine()) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(config.getSecondLineText());
            if (config.getSecondLineTextSize() != Integer.MAX_VALUE) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getSecondLineTextSize());
            }
            if (config.getSecondLineTextColor() != Integer.MAX_VALUE) {
                tv.setTextColor(config.getSecondLineTextColor());
            }
            tv.setOnClickListener(config.getSecondLineListener());
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private static void applyListeners(Dialog dialog, DialogConfig config) {
        // Only non-null listeners are set, so existing dialog listeners survive a config that
        // leaves them out.
        if (config.getShowListener() != null) {
            dialog.setOnShowListener(config.getShowListener());
        }
        if (config.getDismissListener() != null) {
            dialog.setOnDismissListener(config.getDismissListener());
        }
        if (config.getCancelListener() != null) {
            dialog.setOnCancelListener(config.getCancelListener());
        }
    }

    private static void applyCancelable(Dialog dialog, DialogConfig config) {
        // Always applied, so the Builder's true defaults take effect unless they were changed.
        dialog.setCancelable(config.getCancelable());
        dialog.setCanceledOnTouchOutside(config.getCancelOnTouchOutside());
    }

    private static void setBottomRoundedBackground(Dialog dialog) {
        setBackground(dialog, true);
    }

    private static void setAllRoundedBackground(Dialog dialog) {
        setBackground(dialog, false);
    }

    // With a background image only the bottom corners are rounded; otherwise all corners are
    private static void setBackground(Dialog dialog, boolean needBackgroundImage) {
        // The layout must contain this panel view; its background is replaced with a new drawable
        // each time show runs.
        View contentLayout = dialog.findViewById(R.id.common_dialog_content_layout);
        GradientDrawable shape = new GradientDrawable();
        if (!needBackgroundImage) {
            shape.setCornerRadius(DensityUtils.dp2px(dialog.getContext(), 12.0F));
        } else {
            float round = DensityUtils.dp2px(dialog.getContext(), 12.0F);
            // GradientDrawable radii run top-left, top-right, bottom-right, bottom-left as x,y
            // pairs. The first four zeros keep the top corners square, and the last four round the
            // bottom corners by 12 dp.
            shape.setCornerRadii(new float[]{0.0F, 0.0F, 0.0F, 0.0F, round, round, round, round});
        }
        shape.setColor(Color.WHITE);
        contentLayout.setBackgroundDrawable(shape);
    }
}
