/*
 * Shows the group 1 keys from EmojiRegistry in a RecyclerView as fixed 40 dp square icons, each
 * with 7 dp of horizontal padding and the shared selector background. The key list is copied once
 * at construction and never changes afterwards. A tap goes to the holder's click handler, which
 * looks up the key at the holder's current adapter position and passes it to the listener set by
 * setItemClickListener.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiRecyclerAdapter extends RecyclerView.Adapter {


    private Context context;
    private List<String> items;
    private OnItemClickListener listener;

    private final int itemSize;

    public EmojiRecyclerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>(EmojiRegistry.getKeys(1));
        itemSize = DensityUtils.dpToPx(this.context, 40);
    }

    public EmojiHolder createHolder(ViewGroup parent, int viewType) {
        return new EmojiHolder(createItemView());
    }

    public void bindHolder(EmojiHolder holder, int position) {
        String key = items.get(position);
        holder.icon.setImageResource(EmojiRegistry.lookupResource(key));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates EmojiHolder instances.
        bindHolder((EmojiHolder) holder, i);
    }

    private ImageView createItemView() {
        ImageView iv = new ImageView(context);
        iv.setPadding(DensityUtils.dpToPx(context, 7), 0, DensityUtils.dpToPx(context, 7), 0);
        iv.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.emoji_bg_selector));
        return iv;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class EmojiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;

        public EmojiHolder(View itemView) {
            super(itemView);
            // The item view is the ImageView itself, so the holder listens for clicks on the whole
            // cell.
            this.icon = (ImageView) itemView;
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it can be set or replaced after holders
            // already exist. With none set, taps do nothing.
            if (listener != null) {
                int pos = getAdapterPosition();
                listener.onItemClick(items.get(pos));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String key);
    }
}
