/*
 * Adapter for the conversation list. Each ImUserInfo becomes a plain chat item, or a stranger item
 * when its id is "-1". setChats swaps in the list and redraws every row. Binding hands each item
 * its data, its position, the shared listener and one DisplayImageOptions built once for all
 * avatars.
 */
package com.uc.vmlite.ui.ugc.im.ui.chatlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.item.SimpleChatListItem;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.item.StrangerItem;
import com.uc.vmlite.utils.ImageLoaderManager;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MessageActionListener listener;
    private List<ImUserInfo> chats;
    /**
     * Built once per adapter with placeholder argument 0 and shared by every bind.
     */
    private DisplayImageOptions imageOptions = ImageLoaderManager.createPlaceholderOptions(0);

    public void setChats(List<ImUserInfo> chats) {
        this.chats = chats;
        // No diff against the old list is made, so every row is redrawn.
        notifyDataSetChanged();
    }

    public void setItemListener(MessageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // "-1" is the id of the grouped strangers entry
        if ("-1".equals(chats.get(position).getUserId())) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 1 or 2; any other type would yield a null holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new SimpleViewHolder(new SimpleChatListItem(parent.getContext()));
                break;
            case 2:
                holder = new StrangerViewHolder(new StrangerItem(parent.getContext()));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which matches the view type chosen for this position.
        if (holder instanceof SimpleViewHolder) {
            ((SimpleViewHolder) holder).item.bind(chats.get(position), position, listener, imageOptions);
        } else if (holder instanceof StrangerViewHolder) {
            ((StrangerViewHolder) holder).item.bind(chats.get(position), position, listener, imageOptions);
        }
    }

    @Override
    public int getItemCount() {
        // Before the first setChats the list is null, so the adapter shows no rows.
        return chats == null ? 0 : chats.size();
    }

    private class SimpleViewHolder extends RecyclerView.ViewHolder {

        SimpleChatListItem item;

        public SimpleViewHolder(View view) {
            super(view);
            // The cast holds because onCreateViewHolder only passes a SimpleChatListItem here.
            item = (SimpleChatListItem) view;
        }
    }

    private class StrangerViewHolder extends RecyclerView.ViewHolder {

        StrangerItem item;

        public StrangerViewHolder(View view) {
            super(view);
            item = (StrangerItem) view;
        }
    }
}
