/*
 * RecyclerView adapter for the blocked-users list. It holds the users in a list it does not copy,
 * and hands each BlockedItemView its user, the row position, shared image options and the owner's
 * listener. Callers change the data through setUsers, updateUser or unblockUser, each of which
 * sends the matching RecyclerView notification.
 */
package com.uc.vmlite.ui.me.blocked;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.utils.ImageLoaderManager;

import java.util.LinkedList;
import java.util.List;

public class BlockedListAdapter extends RecyclerView.Adapter<BlockedViewHolder> {

    private List<UGCUserDetail> users;

    /**
     * Built once in the constructor and shared by every row, so all avatars load with the same
     * display options.
     */
    private DisplayImageOptions imageOptions;
    private BlockedItemListener listener;

    public BlockedListAdapter(BlockedItemListener listener) {
        imageOptions = ImageLoaderManager.createPlaceholderOptions(0);
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference, so later updateUser calls add to or replace items in
     * that same list.
     */
    public void setUsers(List<UGCUserDetail> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Upserts a user by mUserId. An existing entry is replaced in place and that row redrawn; an
     * unknown user is appended at the end. If no list was set yet, a new one is created holding
     * only this user. user.mUserId must be non-null because it is the receiver of equals.
     */
    public void updateUser(UGCUserDetail user) {
        if (users != null) {
            int updateId = -1;
            for (int index = 0; index < users.size(); index++) {
                if (user.mUserId.equals(users.get(index).mUserId)) {
                    updateId = index;
                    break;
                }
            }
            if (updateId == -1) {
                users.add(user);
                notifyItemInserted(users.size() - 1);
            } else {
                users.remove(updateId);
                users.add(updateId, user);
                notifyItemChanged(updateId);
            }
        } else {
            users = new LinkedList<>();
            users.add(user);
            notifyItemInserted(0);
        }
    }

    /**
     * Clears the blocked flag of the first user whose id matches and redraws that row. An unknown
     * id or a missing list changes nothing.
     */
    public void unblockUser(String userId) {
        int unblockId = -1;
        if (users != null) {
            for (int index = 0; index < users.size(); index++) {
                if (userId.equals(users.get(index).mUserId)) {
                    unblockId = index;
                    break;
                }
            }
            if (unblockId != -1) {
                users.get(unblockId).mBlocked = false;
                notifyItemChanged(unblockId);
            }
        }
    }

    /** Redraws the row at position, so its buttons show the user's flag as it is now. */
    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setUsers or updateUser has provided a list.
        return users == null ? 0 : users.size();
    }

    @Override
    public BlockedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBlockedViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BlockedViewHolder holder, int position) {
        bindBlockedViewHolder(holder, position);
    }

    public BlockedViewHolder createBlockedViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a freshly built row view; there is a single view type, so viewType is
        // not used.
        BlockedItemView blockedItemView = new BlockedItemView(parent.getContext());
        return new BlockedViewHolder(blockedItemView);
    }

    public void bindBlockedViewHolder(BlockedViewHolder holder, int position) {
        holder.blockedItemView.bind(users.get(position), position, imageOptions, listener);
    }
}
