package com.uc.vmlite.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A picker sheet: a bar with Cancel and OK over a row of wheels. It shows at the bottom of a dialog
 * or of the decor view, over a dim mask; OK hands the selection to onSubmit and closes it.
 */
abstract class BasePickerView {

    protected final PickerConfig config;
    protected final LinearLayout wheelsLayout;
    private final LinearLayout sheet;
    private FrameLayout maskView;
    private Dialog dialog;
    private boolean showing;

    BasePickerView(PickerConfig config) {
        this.config = config;
        float density = config.context.getResources().getDisplayMetrics().density;
        sheet = new LinearLayout(config.context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        sheet.setClickable(true);

        LinearLayout bar = new LinearLayout(config.context);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barButton(android.R.string.cancel, 0xFF999999);
        cancel.setOnClickListener(v -> dismiss());
        TextView submit = barButton(android.R.string.ok, config.submitColor);
        submit.setOnClickListener(v -> {
            onSubmit(v);
            dismiss();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        sheet.addView(bar);

        wheelsLayout = new LinearLayout(config.context);
        wheelsLayout.setOrientation(LinearLayout.HORIZONTAL);
        sheet.addView(wheelsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView barButton(int text, int color) {
        TextView button = new TextView(config.context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    protected WheelView addWheel() {
        WheelView wheel = new WheelView(config.context, config);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Called with the OK button when the user confirms. */
    protected abstract void onSubmit(View submitView);

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        if (sheet.getParent() != null) {
            ((ViewGroup) sheet.getParent()).removeView(sheet);
        }
        if (config.dialog) {
            dialog = new Dialog(config.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(sheet);
            dialog.setOnDismissListener(d -> showing = false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setDimAmount(Color.alpha(config.backgroundId) / 255f);
            }
            dialog.show();
            return;
        }
        ViewGroup decor = config.decorView != null ? config.decorView
                : (ViewGroup) ((Activity) config.context).getWindow().getDecorView();
        maskView = new FrameLayout(config.context);
        maskView.setBackgroundColor(config.backgroundId);
        maskView.setOnClickListener(v -> dismiss());
        maskView.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (maskView != null && maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskView = null;
    }
}
