/*
 * RecyclerView adapter that shows each UGCVideo in a WaStatusItemView and passes clicks on to an
 * optional listener with the bound position. The item list is held by reference, so callers change
 * it and then call the adapter's notify methods.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

public class WaStatusAdapter extends RecyclerView.Adapter<WaStatusAdapter.ItemHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int pos);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        WaStatusItemView itemView;

        public ItemHolder(WaStatusItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    private Context context;
    private List<UGCVideo> items;

    public WaStatusAdapter(Context context, List<UGCVideo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(new WaStatusItemView(context));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    public void bindItemHolder(ItemHolder holder, int position) {
        holder.itemView.bind(items.get(position));
        // A click handler is attached only when a listener is set at bind time, so a listener set
        // later reaches rows only once they are bound again, and a recycled row keeps any handler
        // from an earlier bind.
        if (listener != null) {
            // The position is captured at bind time; if items move without a rebind, a click
            // reports the old position.
            final int pos = position;
            holder.itemView.setOnClickListener(v -> onItemClicked(pos, v));
        }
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
