/*
 * Supplies chat message menus: send state 2 gets its own label array and action code, and every
 * other state gets the other pair.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

import android.content.Context;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.ui.action.ItemActionHelper;

public class ChatMenuHelper extends ItemActionHelper<ImMessage> {
    public ChatMenuHelper(Context context) {
        super(context);
    }

    @Override
    public int getMenuType(ImMessage item) {
        return resolveMenuType(item);
    }

    @Override
    public String[] getMenuItems(ImMessage item) {
        return resolveMenuItems(item);
    }

    public int resolveMenuType(ImMessage item) {
        if (item.getSendState().intValue() == 2) {
            // 788 packs copy, report and resend into rows 0 to 2.
            return 788;
        }
        // 49 maps row 0 to report, row 1 to resend and row 2 to cancel.
        return 49;
    }

    public String[] resolveMenuItems(ImMessage item) {
        String[] items = context.getResources().getStringArray(R.array.comment_my);
        if (item.getSendState().intValue() == 2) {
            items = context.getResources().getStringArray(R.array.comment_my_send_fail);
        }
        return items;
    }
}
