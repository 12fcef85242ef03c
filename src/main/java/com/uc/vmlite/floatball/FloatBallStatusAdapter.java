/*
 * Shows UGCVideo items as FloatBallWaStatusItemView rows in a RecyclerView and reports row taps
 * through an optional ItemClickListener. The RecyclerView overrides hand their work to the public
 * create and bind methods.
 */
package com.uc.vmlite.floatball;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

public class FloatBallStatusAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<UGCVideo> items;
    private ItemClickListener itemClickListener = null;

    public static interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStatusViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createStatusViewHolder is the only source of holders for this
        // adapter.
        bindStatusViewHolder((FloatBallStatusAdapter.StatusViewHolder) holder, position);
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        private FloatBallWaStatusItemView statusItemView;

        public StatusViewHolder(FloatBallWaStatusItemView statusItemView) {
            super(statusItemView);
            this.statusItemView = statusItemView;
        }
    }

    public FloatBallStatusAdapter(Context context, List<UGCVideo> items) {
        this.context = context;

        // The caller's list is kept by reference, so changes to it reach the rows only after the
        // adapter is notified.
        this.items = items;
    }

    public StatusViewHolder createStatusViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and each row is a new item view built from the stored context
        // without attaching it to parent.
        return new StatusViewHolder(new FloatBallWaStatusItemView(context));
    }

    public void bindStatusViewHolder(StatusViewHolder holder, final int position) {
        // The tap handler is attached only if a listener is already set when the row is bound. It
        // reports the position captured at that bind.
        if (itemClickListener != null) {
            holder.statusItemView.setOnClickListener(view -> handleItemClick(position, view));
        }
        holder.statusItemView.bind(items.get(position));
    }

    private void handleItemClick(int position, View view) {
        itemClickListener.onItemClick(view, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
