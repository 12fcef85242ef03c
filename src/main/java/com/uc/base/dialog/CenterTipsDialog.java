/*
 * Centered tips dialog with a title, a message, and either one wide button or a left and right
 * pair, built on the animated slide-in window. The setters only store button settings; the
 * settings are bound to the views on each show, and show also resets the dismiss state. Each close
 * path records a reason code, which onDismissed reports to the DismissCallback after the animation
 * ends. When animateOnClick is set, a button click closes the dialog first and runs the button
 * listener only after the dismiss listener and the callbacks.
 */
package com.uc.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.uc.vmlite.R;

public class CenterTipsDialog extends AnimatedDialog {

    private TextView messageText;
    private TextView titleText;
    private View buttonLayout;
    private Button leftButton;
    private Button rightButton;
    private Button optButton;
    private RecyclerView recyclerView;

    private ButtonInfo leftInfo;
    private ButtonInfo rightInfo;
    private ButtonInfo optInfo;
    private DialogInterface.OnCancelListener cancelListener;
    private HiddenListener hiddenListener;
    /**
     * Set while a button click drives the close, so onDismissed skips the hidden listener; cleared
     * again on show.
     */
    private boolean dismissing;
    /**
     * When true, the button listener waits for the close animation to end; when false, it runs at
     * once and the dialog stays open.
     */
    private boolean animateOnClick = true;
    private ButtonMode buttonMode = ButtonMode.TWO_BUTTON;

    // -1: none, 1: back pressed, 2: button clicked, 3: touched outside or cancelled
    private int dismissReason;
    private DismissCallback dismissReasonCallback;

    public CenterTipsDialog(Context context) {
        super(context, R.style.DialogTransparentTheme);
        setContentView(R.layout.dialog_center_tips);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        buttonLayout = findViewById(R.id.layout_btn);
        optButton = findViewById(R.id.btn_opt);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        recyclerView = findViewById(R.id.recycler_view);
        messageText = findViewById(R.id.tv_tips);
        titleText = findViewById(R.id.tv_title);
        titleText.setVisibility(View.GONE);

        // buttonClickListener is a field initializer, which runs before this constructor body, so
        // it is already set here.
        leftButton.setOnClickListener(buttonClickListener);
        optButton.setOnClickListener(buttonClickListener);
        rightButton.setOnClickListener(buttonClickListener);

        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissReason = 3;
                dismiss();
            }
        });
        // This click handler does nothing, so taps on the content view are taken by it and do not
        // count as taps outside the dialog.
        findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The platform cancel listener stays internal; the caller's listener is held in
        // cancelListener and called from here.
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
                // A back press has already set reason 1 before Dialog.cancel gets here, and that
                // value is kept; any other cancel counts as reason 3.
                if (dismissReason != 1) {
                    dismissReason = 3;
                }
            }
        });
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onBackPressed() {
        dismissReason = 1;
        // Because the dialog is cancelable, the platform turns this into cancel, which runs the
        // listener above and then the animated dismiss.
        super.onBackPressed();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // The hidden listener is told only about closes that a button click did not start.
        if (hiddenListener != null && !dismissing) {
            hiddenListener.onHidden();
        }
        if (dismissReasonCallback != null) {
            // Reason -1, left by show when no other path set a reason, reports nothing.
            switch (dismissReason) {
                case 1:
                    dismissReasonCallback.onBackPressed();
                    break;
                case 2:
                    dismissReasonCallback.onButtonClicked();
                    break;
                case 3:
                    dismissReasonCallback.onDismissedOutside();
                    break;
            }
        }
    }

    private void handleButton(final ButtonInfo info) {
        if (animateOnClick) {
            dismissing = true;
            // Order after the animation ends: finishDismiss runs the dismiss listener, onDismissed
            // reports onButtonClicked, and then this Runnable calls the button listener.
            dismissReason = 2;
            dismissWithCallback(new Runnable() {
                @Override
                public void run() {
                    if (info != null && info.listener != null) {
                        info.listener.onClick(self(), info.tag);
                    }
                }
            });
        } else {
            if (info != null && info.listener != null) {
                info.listener.onClick(self(), info.tag);
            }
        }
    }

    @Override
    protected void onWindowReady(Context context, Window window) {
        super.onWindowReady(context, window);
        // Clears the decor padding so the content can use the full MATCH_PARENT width set below.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        window.setAttributes(params);
    }

    /**
     * Sends each of the three buttons to its stored ButtonInfo; with a null info the click still
     * closes the dialog but calls no listener.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == optButton) {
                handleButton(optInfo);
            } else if (v == leftButton) {
                handleButton(leftInfo);
            } else if (v == rightButton) {
                handleButton(rightInfo);
            }
        }
    };

    public void setMessage(int resId) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(resId);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setLeftButton(ButtonInfo leftInfo) {
        this.leftInfo = leftInfo;
    }

    public void setRightButton(ButtonInfo rightInfo) {
        this.rightInfo = rightInfo;
    }

    public void setOptButton(ButtonInfo optInfo) {
        this.optInfo = optInfo;
    }

    public void setButtonMode(ButtonMode buttonMode) {
        this.buttonMode = buttonMode;
    }

    private void updateButtons() {
        // Only the views of the selected mode are bound; views of the other mode keep whatever
        // text they had.
        switch (buttonMode) {
            case ONE_BUTTON:
                showOneButton();
                break;
            case TWO_BUTTON:
                showTwoButtons();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Buttons are bound after super.show, so button settings changed while the dialog is open
        // appear only at the next show.
        updateButtons();
        dismissing = false;
        // Reset on each show so a reason left from the last close does not carry over.
        dismissReason = -1;
    }

    private void showTwoButtons() {
        optButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        bindButton(leftButton, leftInfo);
        bindButton(rightButton, rightInfo);
    }

    private void showOneButton() {
        optButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        bindButton(optButton, optInfo);
    }

    private void bindButton(Button button, ButtonInfo info) {
        if (info != null) {
            String btnText = info.text;
            // Literal text wins. Empty or null text falls back to textRes; if that lookup fails,
            // for example with textRes left at 0, the error is printed and the button gets the
            // empty text.
            if (TextUtils.isEmpty(info.text)) {
                try {
                    btnText = getResources().getString(info.textRes);
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }

            button.setText(btnText);

            // -1, the default, leaves the button's own text color.
            if (info.textColor != -1) {
                button.setTextColor(info.textColor);
            }
        }
    }

    private CenterTipsDialog self() {
        return this;
    }

    public static class ButtonInfo {
        public String text;
        public int textRes;
        public int textColor = -1;
        public OnButtonClickListener listener;
        public Object tag;
    }

    public enum ButtonMode {
        ONE_BUTTON, TWO_BUTTON
    }

    public interface OnButtonClickListener {
        void onClick(CenterTipsDialog dialog, Object tag);
    }

    public interface HiddenListener {
        void onHidden();
    }

    /**
     * Reasons that onDismissed reports; each method is empty, so a caller overrides only the ones
     * it needs.
     */
    public static abstract class DismissCallback {
        public void onBackPressed() {

        }
        public void onDismissedOutside() {

        }

        public void onButtonClicked() {

        }
    }
}
