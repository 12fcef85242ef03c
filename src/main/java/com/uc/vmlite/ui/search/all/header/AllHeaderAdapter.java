/*
 * Turns a list of SearchHashTag records into header rows. Each row is a fresh AllHeaderItemView
 * wrapped in a holder, and binding hands the row its tag, its position and the shared listener, so
 * a tap goes straight back to that listener.
 */
package com.uc.vmlite.ui.search.all.header;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.uc.base.net.model.SearchHashTag;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

public class AllHeaderAdapter extends BaseRecyclerAdapter<SearchHashTag>
{
    private Context context;

    private AllHeaderListener listener;

    AllHeaderAdapter(Context context, AllHeaderListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
    {
        AllHeaderItemView view = new AllHeaderItemView(context);
        return new AllHeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((AllHeaderViewHolder) holder).itemView.bind(dataList.get(position), position, listener);
    }

    public class AllHeaderViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Set only when the wrapped view is an AllHeaderItemView. getHashTag reads the tag that
         * was last bound into it.
         */
        AllHeaderItemView itemView;

        AllHeaderViewHolder(View itemView)
        {
            super(itemView);

            if(itemView instanceof AllHeaderItemView){
                this.itemView = (AllHeaderItemView)itemView;
            }
        }

        public SearchHashTag getHashTag(){
            return itemView.getData();
        }
    }
}
