package com.uc.vmlite.ui.ugc.im.ui;

import android.view.View;

/**
 * Callbacks from a chat row: a tap on the row, a tap on a view in the row, and a tap on an avatar.
 */
public interface MessageActionListener {

    public void onRowClick(int position);

    public void onActionViewClicked(int position, View view);

    void onAvatarClick(boolean isSelf);

}
