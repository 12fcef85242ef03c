package com.uc.vmlite.ui.ugc.im.ui;

import android.view.View;

/**
 * Callbacks from a chat row: menu action, tap on a view in the row, and selection changes.
 */
public interface MessageActionListener {

    public void onRowClick(int position);

    public void onActionViewClicked(int position, View view);

    void onSelectionChanged(boolean hasSelection);

}
