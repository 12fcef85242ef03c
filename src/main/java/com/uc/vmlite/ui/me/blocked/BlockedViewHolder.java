/*
 * Holds one BlockedItemView so the adapter can call bind on it when the row is reused.
 */
package com.uc.vmlite.ui.me.blocked;

import android.support.v7.widget.RecyclerView;

public class BlockedViewHolder extends RecyclerView.ViewHolder {

    BlockedItemView blockedItemView;

    public BlockedViewHolder(BlockedItemView blockedItemView) {
        super(blockedItemView);
        this.blockedItemView = blockedItemView;
    }

}
