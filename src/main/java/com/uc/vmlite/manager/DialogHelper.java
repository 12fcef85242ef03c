/*
 * Builds and shows themed dialogs from custom layouts. Instance methods reuse one dialog made in
 * the constructor and swap its content view, texts and listeners on each call, while the static
 * factories create, show and return a new dialog per call. Each show path calls show() before
 * setContentView and looks views up afterward, then makes the window wrap its content height and
 * centers it. The listener interfaces report which button ended a dialog, and the event variant
 * also receives show, key and cancel callbacks.
 */
package com.uc.vmlite.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.Logger;
import com.uc.vmlite.widgets.loadingdrawable.LVCircularRing;

import java.util.concurrent.atomic.AtomicBoolean;

public class DialogHelper {


    /**
     * Receives the button choice from showQuitRecordDialog, called after dismiss() has been
     * requested.
     */
    public interface QuitRecordListener {

        void onRightClick();

        void onLeftClick();
    }

    /**
     * Only showCustomDialog checks for this type; when it matches, the dialog's show, key and
     * cancel events are forwarded here.
     */
    public interface DialogEventListener extends DialogResultListener {
        void onCancel2(DialogInterface dialog);

        boolean onKey2(DialogInterface dialog, int keyCode, KeyEvent event);

        void onShow2(DialogInterface dialog);
    }

    public interface DialogResultListener {

        /**
         * right button clicked
         */
        void onRightClick();

        /**
         * left button clicked
         */

        void onLeftClick();

        /**
         * dismissed
         *
         * @param choice true if right button clicked, else false
         */
        void onDismissed(boolean choice);
    }

    /**
     * Called by the right button of createConfirmDialog after dismiss() has been requested.
     */
    public interface SingleClickListener {
        void onConfirm();
    }

    private AlertDialog.Builder builder;
    /**
     * Shared by every instance show method; each call replaces its content view and listeners, so
     * a later call on the same helper overwrites the earlier dialog.
     */
    private Dialog dialog;

    private Context context;

    /**
     * From HONEYCOMB on, the builder uses the DialogFullscreen theme; the dialog is created once
     * here and is not shown.
     */
    public DialogHelper(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        dialog = builder.create();
    }

    /**
     * Dismisses only when context, dialog and window are all non-null, and for an Activity context
     * only while that activity is not finishing.
     */
    public void dismissDialog() {
        if (context != null && dialog != null && dialog.getWindow() != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        }
    }


    /**
     * One-button dialog whose button closes it through dismissDialog; dismissListener is installed
     * after show and replaces any dismiss listener from an earlier call.
     */
    public void showConfirmDialog(String title, String message, String confirmTxt,
                                  DialogInterface.OnDismissListener
                                          dismissListener) {


        // Hides a dialog still open from an earlier call before it is reconfigured.
        if (dialog.isShowing()) {
            dialog.hide();
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // With a null context the dialog is not shown, but the layout and texts below are still
        // applied.
        if (context != null) {
            dialog.show();
        }
        // The layout must be set before findViewById below, which would otherwise find none of
        // these views.
        dialog.setContentView(R.layout.layout_confirm_dialog);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.dialog_content);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.dialog_confirm);

        tvTitle.setText(title);
        tvContent.setText(message);
        tvConfirm.setText(confirmTxt);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(this, "ConfirmDialog dismiss");
                dismissDialog();
            }
        });

        dialog.setOnDismissListener(dismissListener);


    }


    /**
     * Two-button dialog that hands clicks straight to the caller's listeners; neither button
     * dismisses the dialog here, and any earlier dismiss listener is cleared.
     */
    public void showConfirmCancelDialog(String title, String message,
                                        String confirmTxt, String cancelTxt,
                                        View.OnClickListener confirmListener,
                                        View.OnClickListener cancelListener) {


        if (dialog.isShowing()) {
            dialog.hide();
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(null);

        dialog.show();

        dialog.setContentView(R.layout.layout_confirm_cancel_dialog);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.dialog_content);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_dialog_confirm);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_dialog_cancel);

        // A null or empty title hides the title view instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(title);
        tvContent.setText(message);
        tvConfirm.setText(confirmTxt);
        tvConfirm.setOnClickListener(confirmListener);
        tvCancel.setText(cancelTxt);
        tvCancel.setOnClickListener(cancelListener);

    }

    /**
     * Creates and shows a new loading dialog with a spinning ring; the caller must dismiss it,
     * which stops the animation and then calls dismissListener if it is non-null.
     */
    public static Dialog createLoadingDialog(Context context, DialogInterface.OnDismissListener dismissListener) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        Dialog dialog = builder.create();
        if (dialog.isShowing()) {
            dialog.hide();
        }
        // Neither the back key nor an outside touch closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(R.layout.ugc_common_loading_dialog);

        final LVCircularRing loadingRing = (LVCircularRing) dialog.findViewById(R.id.loading_view);
        loadingRing.restartAnimation();

        //add click listener to protect dialog content, user cannot click to dismiss dialog
        dialog.findViewById(R.id.ll_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (loadingRing != null) {
                    loadingRing.cancelAnimation();
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_anim);
        return dialog;
    }

    /**
     * Creates and shows a new cancelable two-button dialog: the left button only dismisses, and
     * the right one dismisses and then calls listener.onConfirm if a listener was given.
     */
    public static Dialog createConfirmDialog(Context context, String message, SingleClickListener listener) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        final Dialog dialog = builder.create();
        if (dialog.isShowing()) {
            dialog.hide();
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.ugc_common_confirm_dialog);
        TextView messageView = (TextView) dialog.findViewById(R.id.tvMsg);
        messageView.setText(message);
        dialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // consume clicks on the content area
        dialog.findViewById(R.id.ll_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Reuses the shared dialog for a fixed logout prompt; each button dismisses first, then
     * reports left or right, and any earlier dismiss listener is cleared.
     */
    public void showQuitRecordDialog(final QuitRecordListener listener) {

        if (dialog.isShowing()) {
            dialog.hide();
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        if (context != null) {
            dialog.show();
        }
        dialog.setOnDismissListener(null);
        dialog.setContentView(R.layout.ugc_record_confirm_quit_record);

        TextView messageView = (TextView) dialog.findViewById(R.id.tvMsg);
        Button btnLeft = (Button) dialog.findViewById(R.id.btnLeft);
        Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
        // Needs a non-null context for getString, even though show() above is guarded.
        messageView.setText(context.getString(R.string.logout_prompt));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
    }

    /**
     * @param title    the title of dialog
     * @param rightTxt text of confirm button
     * @param listener listener to get dialog choice
     */
    public void showActionDialog(String title,
                                 String rightTxt,
                                 String leftTxt,
                                 DialogResultListener listener) {
        // The right button gets the confirm text color from resources, and leftTxt labels the left
        // button.
        showCustomDialog(title, rightTxt, leftTxt, context.getResources().getColor(R.color.ugc_dialog_confirm_textcolor), listener);
    }

    public void showQuitDialog(String title,
                               String rightTxt,
                               int continueBtnColor,
                               DialogResultListener listener) {
        // The left button text is fixed to the quit-cancel string; otherwise this is
        // showCustomDialog.
        showCustomDialog(title, rightTxt, context.getString(R.string.ugc_record_quit_cancel), continueBtnColor, listener);
    }

    /**
     * isRight records which button ended the dialog, so onDismissed(true) means the right button
     * and false covers the left button, keys, cancel and outside touch.
     */
    public void showCustomDialog(String title,
                                 String rightTxt,
                                 String leftTxt,
                                 int rightTxtColor,
                                 DialogResultListener listener) {

        if (dialog.isShowing()) {
            dialog.hide();
        }

        // These are new on each call and shared by the key, cancel, button and dismiss listeners
        // installed below.
        AtomicBoolean isRight = new AtomicBoolean(false);
        AtomicBoolean isCancel = new AtomicBoolean(false);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // The show, key and cancel hooks are installed only for a DialogEventListener. Otherwise
        // hooks from an earlier call are cleared.
        if (listener != null && listener instanceof DialogEventListener) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ((DialogEventListener) listener).onShow2(dialog);
                }
            });

            // Any key event, not only back, clears the right choice and marks a cancel; the
            // listener's return value decides whether the key is consumed.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    isRight.set(false);
                    isCancel.set(true);
                    return ((DialogEventListener) listener).onKey2(dialog, keyCode, event);
                }
            });


            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // onCancel2 runs only if no key event reached the dialog first, so a back-key
                    // cancel is reported through onKey2 and an outside-touch cancel through
                    // onCancel2.
                    if (!isCancel.get()) {
                        ((DialogEventListener) listener).onCancel2(dialog);
                    }
                }
            });
        } else {
            dialog.setOnShowListener(null);
            dialog.setOnKeyListener(null);
            dialog.setOnCancelListener(null);
        }

        // Showing here fires the show hook installed above; a null context skips showing, but
        // setup continues.
        if (context != null) {
            dialog.show();
        }
        dialog.setContentView(R.layout.ugc_dialog_layout);
        TextView messageView = (TextView) dialog.findViewById(R.id.tvMsg);
        Button btnLeft = (Button) dialog.findViewById(R.id.btnLeft);
        Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
        messageView.setText(title);
        btnRight.setText(rightTxt);
        btnRight.setTextColor(rightTxtColor);
        btnLeft.setText(leftTxt);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored before dismiss() so the dismiss listener reads false.
                isRight.set(false);
                dialog.dismiss();
                if (null != listener) {
                    listener.onLeftClick();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before dismiss() so onDismissed receives true.
                isRight.set(true);
                dialog.dismiss();
                if (null != listener) {
                    listener.onRightClick();
                }
            }
        });
        // Reports every dismissal of this setup with the recorded choice; the next show call
        // replaces it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed(isRight.get());
                }
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_anim);
    }

}
