/*
 * Adapts a list of UGCVideo items to a RecyclerView, with each row a UGCTopicItemNew view created
 * in code rather than inflated. Column count and layout width are fixed at construction and passed
 * to each item on bind together with its position and one shared fade image option set.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.item.UGCTopicItemNew;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

class TopicListAdapter extends BaseRecyclerAdapter<UGCVideo> {

    private int columnCount;
    private int layoutWidth;
    private DisplayImageOptions imageOptions;

    TopicListAdapter(int columnCount, int layoutWidth, int type) {
        this.columnCount = columnCount;
        this.layoutWidth = layoutWidth;

        // One options object is built here and reused for every bound item.
        imageOptions = ImageLoaderManager.createFadeOptions(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new TopicItemHolder(new UGCTopicItemNew(parent.getContext()));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        UGCVideo video = dataList.get(position);
        // Null entries are left unbound.
        if (video == null) return;

        TopicItemHolder itemHolder = (TopicItemHolder) holder;
        itemHolder.topicItem.bind(video, columnCount, layoutWidth, position, imageOptions);
    }

    private static class TopicItemHolder extends RecyclerView.ViewHolder {

        public UGCTopicItemNew topicItem;

        public TopicItemHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateItemViewHolder creates only UGCTopicItemNew views.
            this.topicItem = (UGCTopicItemNew) itemView;
        }
    }

}
