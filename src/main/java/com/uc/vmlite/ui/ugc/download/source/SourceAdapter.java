/*
 * Feeds a list of selectable source items into a RecyclerView, one SourceItemView per row. Every
 * row gets the same selection listener passed to the constructor, so a tap on any row reports back
 * to that one owner.
 */
package com.uc.vmlite.ui.ugc.download.source;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class SourceAdapter extends RecyclerView.Adapter
{
    private List<SourceItem> items = new ArrayList();

    private SourceSelectListener listener;

    public SourceAdapter(SourceSelectListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only swaps the list reference and sends no change notice, so the caller must call
     * notifyDataSetChanged afterwards; a null list is tolerated and shows no rows.
     */
    public void setItems(List<SourceItem> items)
    {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds a SourceHolder for every view type.
        bindHolder((SourceHolder) holder, position);
    }

    public SourceHolder createHolder(ViewGroup parent, int viewType)
    {
        return new SourceHolder(new SourceItemView(parent.getContext(), listener));
    }

    public void bindHolder(SourceHolder holder, int position) {
        // Positions outside the list are skipped, which leaves the row showing whatever it was
        // last bound to.
        if (items != null && position >= 0 && position < items.size())
        {
            SourceItem item = items.get(position);
            holder.sourceView.bind(item);
        }
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    class SourceHolder extends RecyclerView.ViewHolder
    {
        public SourceItemView sourceView;

        public SourceHolder(SourceItemView itemView)
        {
            super(itemView);
            this.sourceView = itemView;
        }
    }
}
