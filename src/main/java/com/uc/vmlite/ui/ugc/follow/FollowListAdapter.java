/*
 * Adapter for the follow list: each UGCFollow in the base adapter's dataList becomes a
 * UGCFanAuthorItem row. Every bind gets the scene and source given at construction and one shared
 * set of image options.
 */
package com.uc.vmlite.ui.ugc.follow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.entity.UGCFollow;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.item.UGCFanAuthorItem;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

public class FollowListAdapter extends BaseRecyclerAdapter<UGCFollow> {

    private String scene;
    private String source;
    private DisplayImageOptions displayOptions;

    /**
     * BaseFollowFragment builds this with its scene name and its source at view-creation time, so
     * later source changes do not reach the rows.
     */
    public FollowListAdapter(String scene, String source) {
        this.scene = scene;
        this.source = source;
        displayOptions = ImageLoaderManager.createPlaceholderOptions(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new FollowAuthorHolder(new UGCFanAuthorItem(parent.getContext()));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are bound only when the list exists and the holder is a FollowAuthorHolder; any
        // other holder is left untouched.
        if (dataList == null || !(holder instanceof FollowAuthorHolder)) {
            return;
        }
        UGCFollow follow = dataList.get(position);
        ((FollowAuthorHolder) holder).authorItem.bindData(follow, position, scene, source, displayOptions);
    }

    private static class FollowAuthorHolder extends RecyclerView.ViewHolder {

        public UGCFanAuthorItem authorItem;

        public FollowAuthorHolder(View itemView) {
            super(itemView);
            // This is safe to cast because onCreateItemViewHolder only ever builds UGCFanAuthorItem
            // views.
            authorItem = (UGCFanAuthorItem) itemView;
        }
    }
}
