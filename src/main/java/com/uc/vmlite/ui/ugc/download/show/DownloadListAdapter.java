/*
 * Feeds a RecyclerView from a flat list of DownloadItemData rows whose view type picks the row
 * kind: 2 for a download cell, 1 for a group header showing the row's name, anything else for an
 * empty 64dp spacer. Each bind passes the current selection mode to download cells, and
 * setSelectionMode clears selections when it turns on and rebinds every row. The
 * DownloadActionListener given at construction is handed to every download cell.
 */
package com.uc.vmlite.ui.ugc.download.show;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.uc.vmlite.R;
import com.uc.vmlite.feed.FeedLayout;
import com.uc.vmlite.ui.ugc.download.DownloadActionListener;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DownloadItemData> items = new ArrayList<>();
    private boolean selectionMode = false;
    private DownloadActionListener callback;

    public DownloadListAdapter(DownloadActionListener cb) {
        callback = cb;
    }

    /**
     * Keeps the caller's list itself and does not notify; the caller must call a notify method
     * after replacing or changing it.
     */
    public void setItems(List<DownloadItemData> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 2: download item, 1: group header, anything else: spacer
        if (viewType == 2) {
            DownloadItemView itemView = (DownloadItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_download_item_view, parent, false);

            // Cells are as tall as the feed column is wide plus 30dp; with a 360px column and a
            // density of 3 that is 360 + 90 = 450px.
            int columnWidth = FeedLayout.getInstance().getColumnWidth();
            int itemHeight = columnWidth + DeviceUtils.dpToPx(30,parent.getContext());
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            itemView.setItemCallback(callback);
            return new ItemViewHolder(itemView);

        } else if(viewType== 1) return new GroupViewHolder(new GroupItemView(parent.getContext()));
        else  {
            View view = new View(parent.getContext());
            int height = (int)parent.getContext().getResources().getDimension(R.dimen.general_size_64dp);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
            return new PlainViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list bind nothing.
        if (position>=items.size()) return;

        // Tags mark the row as the first (1), a header (2) or anything else (3); the first row
        // gets 1 even when it is a header.
        if (position==0) holder.itemView.setTag(1);
        else if (holder instanceof GroupViewHolder) holder.itemView.setTag(2);
        else holder.itemView.setTag(3);

        holder.itemView.setContentDescription(items.get(position).getName());
        if (holder instanceof GroupViewHolder) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            String text = items.get(position).getName();
            groupHolder.groupView.setData(text);

        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.downloadView.bindData(items.get(position));
            // Applied on every bind, since a recycled cell keeps the mode it had for its previous
            // item.
            if (selectionMode) itemHolder.downloadView.enterEditMode();
            else itemHolder.downloadView.exitEditMode();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Turning it on clears every item's selection first; turning it off keeps selections. Either
     * way every row is rebound to pick up the mode.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode) {
            for (DownloadItemData item : items) item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Download cells take one span and every other row takes two.
     */
    public int getSpanSizeForType(int position) {
        return items.get(position).getViewType() == 2 ? 1 : 2;
    }

    public String getItemName(int position) {
        // Out-of-range positions give an empty string instead of throwing.
        return position >= 0 && position< items.size() ? items.get(position).getName() : "";
    }


    static class PlainViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public PlainViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        public GroupItemView groupView;

        public GroupViewHolder(GroupItemView v) {
            super(v);
            groupView = v;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public DownloadItemView downloadView;

        public ItemViewHolder(DownloadItemView v) {
            super(v);
            downloadView = v;
        }
    }
}
