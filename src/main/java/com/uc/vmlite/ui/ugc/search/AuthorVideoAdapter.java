/*
 * Recycler adapter that shows author video cards, binding each UGCVideo in the item list to a
 * UGCVideoAuthorItem view. The constructor fixes the card height, a style value and two display
 * flags. Every bind passes these, the position and one shared fade-in image option set to the
 * item. Entries that are not UGCVideo fall back to the base adapter's type and are not bound here.
 */
package com.uc.vmlite.ui.ugc.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoItem;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.item.UGCVideoAuthorItem;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

public class AuthorVideoAdapter extends BaseRecyclerAdapter<UGCVideoItem> {

    private DisplayImageOptions imageOptions;
    /**
     * Applied to every created item view, so all cards share one height.
     */
    private int itemHeight;
    /**
     * Passed unchanged to each bind; how it is used is decided by the item view.
     */
    private int style;
    private boolean showAuthorName = false;
    private boolean showVideoCount = false;

    public AuthorVideoAdapter(int style, int height, boolean showAuthorName, boolean showVideoCount) {
        this.style = style;
        this.itemHeight = height;
        this.showAuthorName = showAuthorName;
        this.showVideoCount = showVideoCount;
        // One options object is built here and reused for every bind.
        imageOptions = ImageLoaderManager.createFadeOptions(0);
    }

    @Override
    protected int getItemType(int position) {
        // UGCVideo entries are type 0, and all others take whatever type the base adapter assigns.
        UGCVideoItem video = items.get(position);
        // 0: author video item
        if (video != null && video instanceof UGCVideo)
            return 0;
        return super.getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ViewHolder holder = null;
        // every type except 1 gets an author video item
        if (viewType != 1) {
            UGCVideoAuthorItem item = new UGCVideoAuthorItem(context);
            item.setHeight(itemHeight);
            holder = new ViewHolder(item);
        }
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list binds nothing. Non-video entries are also left unbound, so a recycled holder
        // keeps what it showed before.
        if (items == null)
            return;
        UGCVideoItem video = items.get(position);
        if (video != null && video instanceof UGCVideo) {
            UGCVideo ugcVideo = (UGCVideo) video;
            ViewHolder itemHolder = (ViewHolder) holder;
            itemHolder.item.bind(ugcVideo, style, position, imageOptions, showAuthorName, showVideoCount);
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        public UGCVideoAuthorItem item;

        public ViewHolder(View v) {
            super(v);
            // The cast assumes the holder wraps a UGCVideoAuthorItem, as onCreateItemViewHolder
            // builds it.
            item = (UGCVideoAuthorItem) v;
        }
    }
}
