/*
 * Adapter for a grid that shows each ShareItem as a text label with its icon drawn above it, and
 * passes taps to one optional listener. The listener is read during binding, so it has to be set
 * before the rows are bound; a row bound while it is null gets no click handler. On a click the
 * listener receives the item's name, not its position or the ShareItem object.
 */
package com.uc.vmlite.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.vmlite.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
    private List<ShareItem> items;
    private Context context;
    private OnItemClickListener listener = null;

    public ShareAdapter(Context context, List<ShareItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.ugc_share_recycleview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ShareViewHolder viewHolder, int position) {
        viewHolder.nameView.setText(items.get(position).getName());
        Drawable d = context.getResources().getDrawable(items.get(position).getIconRes());
        // The drawable goes in the top slot at its intrinsic size, which places the icon above the
        // name.
        viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        if (listener != null) {
            viewHolder.nameView.setOnClickListener(v -> notifyItemClick(position, v));
        }
    }

    private void notifyItemClick(int position, View view) {
        String name = items.get(position).getName();
        // Callers receive only the label string, so they tell items apart by names such as "More"
        // or "Copy Link".
        listener.onItemClick(view, name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvShareName);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String name);
    }
}
