/*
 * RecyclerView adapter that shows each UGCVideo in a WaStatusListItemView and passes clicks with
 * the bound position to an optional listener. The list is held by reference, so callers change it
 * and then notify the adapter.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

public class WaStatusListAdapter extends RecyclerView.Adapter<WaStatusListAdapter.ListItemHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int pos);
    }

    class ListItemHolder extends RecyclerView.ViewHolder {
        WaStatusListItemView itemView;

        ListItemHolder(WaStatusListItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    private Context context;
    private List<UGCVideo> items;

    public WaStatusListAdapter(Context context, List<UGCVideo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ListItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ListItemHolder(new WaStatusListItemView(context));
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    public void bindItemHolder(ListItemHolder holder, int position) {
        // The click handler is set before binding the item and only when a listener exists at that
        // moment; rows bound earlier get it only after they are bound again.
        if (listener != null) {
            // Captured at bind time, so if items shift without a rebind, the click reports a stale
            // position.
            final int pos = position;
            holder.itemView.setOnClickListener(v -> onItemClicked(pos, v));
        }
        holder.itemView.bind(items.get(position));
    }

    private void onItemClicked(int pos, View view) {
        if (listener != null) {
            listener.onItemClick(view, pos);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private ItemClickListener listener = null;

    public void setOnItemClickListener(ItemClickListener callback) {
        this.listener = callback;
    }
}
