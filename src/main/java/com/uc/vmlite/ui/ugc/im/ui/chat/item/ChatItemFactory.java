/*
 * Builds the RecyclerView holder for one chat row. View type 0 gives a sent bubble and 1 gives a
 * received bubble; any other type, or a null parent, gives null. Each holder gives its new item
 * view full-width, content-height layout params.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat.item;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class ChatItemFactory {

    // viewType 0: sent message, 1: received message
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new SendViewHolder(new SendItemView(parent.getContext()));
                break;
            case 1:
                holder = new ReceiveViewHolder(new ReceiveItemView(parent.getContext()));
                break;
        }
        return holder;
    }

    public static class SendViewHolder extends RecyclerView.ViewHolder {
        public SendViewHolder(SendItemView view) {
            super(view);
            // The item view is created without a parent, so it has no layout params yet; these
            // make it span the list width and fit its content height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static class ReceiveViewHolder extends RecyclerView.ViewHolder {
        public ReceiveViewHolder(ReceiveItemView view) {
            super(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
