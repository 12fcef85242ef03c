/*
 * Adapter for the topics tab list. Each row is a new SearchHashTagItem bound to the tag at its
 * position, and the holder exposes the bound tag so exposure reporting can read it from the
 * attached rows.
 */
package com.uc.vmlite.ui.search.hashtag;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.uc.base.net.model.SearchHashTag;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

public class SearchHashTagAdapter extends BaseRecyclerAdapter<SearchHashTag>
{
    private String scene;
    private String refer;
    private View.OnClickListener clickListener;

    public SearchHashTagAdapter(String scene, String refer, View.OnClickListener clickListener)
    {
        this.scene = scene;
        this.refer = refer;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
    {
        SearchHashTagItem tagItem = new SearchHashTagItem(parent.getContext());
        return new SearchHashTagViewHolder(tagItem);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Skips binding when there is no data list or when the holder is of another type.
        if (dataList == null || !(holder instanceof SearchHashTagViewHolder)){
            return;
        }

        SearchHashTag hashTag = dataList.get(position);
        ((SearchHashTagViewHolder)holder).itemView.bind(hashTag);
    }

    public static class SearchHashTagViewHolder extends RecyclerView.ViewHolder
    {
        public SearchHashTagItem itemView;

        SearchHashTagViewHolder(View itemView)
        {
            super(itemView);
            // The cast expects a SearchHashTagItem, which onCreateItemViewHolder always supplies.
            this.itemView = (SearchHashTagItem) itemView;
        }

        public SearchHashTag getHashTag(){
            return itemView.getData();
        }
    }
}
