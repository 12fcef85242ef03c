package com.uc.vmlite.ui.ugc.im.ui.chatlist;

import android.content.Context;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.ui.action.ItemActionHelper;

/**
 * Long-press menu for a conversation. Every chat gets the same item_action_delete entries and menu
 * type 3: row 0 gives action 3, which the chat-list listeners take as deleting the conversation.
 */
public class ChatListMenu extends ItemActionHelper<ImUserInfo> {

    public ChatListMenu(Context context) {
        super(context);
    }

    @Override
    public String[] getMenuItems(ImUserInfo item) {
        return context.getResources().getStringArray(R.array.item_action_delete);
    }

    @Override
    public int getMenuType(ImUserInfo item) {
        return 3;
    }
}
