/*
 * Lays out the login page. It inflates its own layout, inserts an optional title bar view, and
 * adds a draft button that forwards clicks to an optional listener. It also exposes the container
 * where login buttons are placed.
 */
package com.uc.vmlite.ui.ugc.userinfo.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.uc.vmlite.R;

public class UserLoginView extends RelativeLayout {
    private OnDraftClickListener listener;
    private View draftButton;
    private Context context;

    public interface OnDraftClickListener {
        void onDraftClick();
    }

    public UserLoginView(Context context, OnDraftClickListener listener, View titleBarView) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews(titleBarView);
    }

    private void initViews(View titleBarView) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.ugc_user_login, this);
        // A null title bar view leaves the title bar container empty.
        if (titleBarView != null) {
            LinearLayout container = (LinearLayout) findViewById(R.id.titlebar_container);
            container.addView(titleBarView);
        }
        LinearLayout btnContainer = (LinearLayout) findViewById(R.id.draft_btn_container);
        // With a non-null root, inflate attaches the layout to btnContainer and returns
        // btnContainer itself, so the click listener and visibility below apply to that whole
        // container.
        draftButton = inflater.inflate(
                R.layout.user_login_draft_btn_layout,
                btnContainer);
        draftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDraftClick();
                }
            }
        });
    }

    /**
     * Looks the container up on each call instead of caching it.
     */
    public LinearLayout getLoginContainer() {
        return (LinearLayout) findViewById(R.id.login_btn_container);
    }

    public void setDraftVisible(boolean show) {
        draftButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
