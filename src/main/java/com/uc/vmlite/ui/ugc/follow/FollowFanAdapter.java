/*
 * Shows each UGCFollow from the base adapter's dataList as a UGCFanAuthorItem row. Every bind
 * passes the row's scene and source tags plus one shared set of image display options.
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

public class FollowFanAdapter extends BaseRecyclerAdapter<UGCFollow> {

    private String scene;
    private String source;
    private DisplayImageOptions displayOptions;

    /**
     * The display options are built once here and reused for every row.
     */
    public FollowFanAdapter(String scene, String source) {
        this.scene = scene;
        this.source = source;
        displayOptions = ImageLoaderManager.createPlaceholderOptions(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new FollowFanHolder(new UGCFanAuthorItem(parent.getContext()));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list or a holder of another class leaves the row unbound, so only FollowFanHolder
        // rows are filled.
        if (dataList == null || !(holder instanceof FollowFanHolder)) {
            return;
        }
        UGCFollow follow = dataList.get(position);
        ((FollowFanHolder) holder).authorItem.bindData(follow, position, scene, source, displayOptions);
    }

    private static class FollowFanHolder extends RecyclerView.ViewHolder {

        public UGCFanAuthorItem authorItem;

        public FollowFanHolder(View itemView) {
            super(itemView);
            // This cast holds because onCreateItemViewHolder creates only UGCFanAuthorItem views.
            authorItem = (UGCFanAuthorItem) itemView;
        }
    }

}
