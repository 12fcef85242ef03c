/*
 * Builds the title bar for the chat notice screen, with a back action and a right-hand button. The
 * constructor creates and wires the bar at once, so getTitleBar returns a ready view. The back
 * action closes the hosting Activity. The right button logs an analytics event tagged with the
 * refer value, then opens the IM screen.
 */
package com.uc.vmlite.ui.me.notice.chat;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.me.notice.NoticeBasePage;
import com.uc.vmlite.widgets.VMTitleBar;

public class ChatTitleBar extends NoticeBasePage {

    private Context context;

    private VMTitleBar titleBar;

    private String refer;


    public ChatTitleBar(Context context, String refer) {
        this.context = context;
        this.refer = refer;
        setupTitleBar();
    }

    private void setupTitleBar(){
        titleBar = new VMTitleBar(context);
        titleBar.setBackListener(this::onBackClick);
        titleBar.setTitle(R.string.notification_enter_title);
        titleBar.setRightImageRes(R.drawable.icon_message_add);
        titleBar.setRightListener(this::onSearchClick);
    }

    /**
     * The context given to the constructor must be an Activity, or this cast throws
     * ClassCastException.
     */
    private void onBackClick(View v){
        ((Activity)context).finish();
    }

    private void onSearchClick(View v){
        Analytics.getInstance().logEvent("ugc_im","action","im_user_search","refer",refer);
        NavigationUtils.openIm(context, 0, "chat");
    }

    public View getTitleBar(){
        return titleBar;
    }

}
