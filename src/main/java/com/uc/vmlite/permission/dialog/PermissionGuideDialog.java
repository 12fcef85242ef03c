/*
 * Transparent-themed dialog with an icon, a title, body text, one action button and a close
 * control, each filled through a resource-id setter. The constructor inflates the layout and binds
 * the views, so the setters can be called right after construction and before show. The action
 * button runs the optional listener and then dismisses; the close control only dismisses.
 */
package com.uc.vmlite.permission.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.language.widget.TextView;

public class PermissionGuideDialog extends Dialog {
    private ImageView iconView;
    private ImageView closeView;
    private TextView titleView;
    private TextView contentView;
    private TextView buttonView;
    private OnGuideClickListener clickListener;

    public PermissionGuideDialog(Context context) {
        super(context, R.style.DialogTransparentTheme);
        setContentView(R.layout.permission_guide_view);
        // Touching outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        iconView = findViewById(R.id.permission_guide_iv);
        closeView = findViewById(R.id.permission_guide_close);
        buttonView = findViewById(R.id.permission_guide_btn);
        titleView = findViewById(R.id.permission_guide_title);
        contentView = findViewById(R.id.permission_guide_content);

        // The handlers are bound once, but they read the listener field at click time, so a later
        // setClickListener still takes effect.
        buttonView.setOnClickListener(this::onButtonClick);
        closeView.setOnClickListener(this::onCloseClick);
    }

    private void onButtonClick(View v) {
        // Listener first, then dismiss; with a null listener the button only dismisses.
        if (clickListener != null) clickListener.onClick();
        dismiss();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    public void setClickListener(OnGuideClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitleRes(int titleResId) {
        // Resolves the string through the dialog's own context before setting the text.
        titleView.setText(getContext().getString(titleResId));
    }

    public void setContentRes(int contentResId) {
        contentView.setText(getContext().getString(contentResId));
    }

    public void setButtonRes(int btnResId) {
        buttonView.setText(getContext().getString(btnResId));
    }

    public void setIconRes(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public interface OnGuideClickListener {
        void onClick();
    }
}
