/*
 * Builds the search header block, which is a vertical list of at most three hashtags plus a "more"
 * row. setData decides whether the more row shows, resets the list to the top and replaces the
 * adapter's content with the first three tags. Taps on rows reach the listener through the
 * adapter, and taps on the more row go through onMoreClick. reportExposure walks the rows that are
 * currently attached and tracks each tag once.
 */
package com.uc.vmlite.ui.search.all.header;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc.base.net.model.SearchHashTag;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.search.SearchTracker;
import com.uc.vmlite.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

class AllHeaderLayout
{
    private View rootView;

    private Context context;

    private RecyclerView hashTagList;
    private AllHeaderAdapter adapter;

    private AllHeaderListener listener;

    AllHeaderLayout(Context context, AllHeaderListener listener)
    {
        this.context = context;
        this.listener = listener;
        rootView = View.inflate(context,R.layout.search_all_header_layout, null);

        initViews();

        setupList();
    }

    private void initViews()
    {
        hashTagList = rootView.findViewById(R.id.header_hashtag_list);

        // A tap on the more row calls the listener's onMoreClick only when a listener was given.
        ViewUtils.setClickListenerById(rootView, R.id.search_all_item, v -> AllHeaderLayout.this.onMoreClick(v));
    }

    private void onMoreClick(View v)
    {
        if (listener != null){
            listener.onMoreClick();
        }
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        hashTagList.setLayoutManager(layoutManager);

        adapter = new AllHeaderAdapter(context, listener);
        hashTagList.setAdapter(adapter);
    }

    public void setData(List<SearchHashTag> data)
    {
        // The more row shows only when there are more than three tags: 5 tags give VISIBLE and 3
        // give GONE. The list passed in must not be null.
        int visibility = data.size() <= 3 ? View.GONE : View.VISIBLE;
        ViewUtils.setChildVisibility(rootView, R.id.search_all_item, visibility);

        // Resets the scroll so a reused header starts at its first row.
        hashTagList.scrollToPosition(0);
        adapter.clearData();

        adapter.addData(limitToThree(data));
    }

    public View getView()
    {
        return rootView;
    }

    private List<SearchHashTag> limitToThree(List<SearchHashTag> data)
    {
        List<SearchHashTag> result = new ArrayList<>();

        // The tags are copied into a new ArrayList rather than handed over as a subList view. A
        // list of 2 tags is copied whole, and a list of 7 is cut to its first 3.
        if (data.size() >= 3){
            result.addAll(data.subList(0, 3));
        }else{
            result.addAll(data);
        }

        return result;
    }

    public void reportExposure()
    {
        if (hashTagList == null){
            return;
        }

        int count = hashTagList.getChildCount();

        for (int i = 0 ; i < count ;i++)
        {
            View child = hashTagList.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = hashTagList.getChildViewHolder(child);

            if (viewHolder instanceof AllHeaderAdapter.AllHeaderViewHolder){
                SearchHashTag hashTag = ((AllHeaderAdapter.AllHeaderViewHolder)viewHolder).getHashTag();

                // hasShow is kept on the tag object itself, so a tag is tracked once even if it
                // scrolls out of view and comes back.
                if (hashTag != null && !hashTag.hasShow){
                    hashTag.setHasShow(true);

                    SearchTracker.trackItemShow("all_header_hashtag", hashTag.getId(), "");
                }
            }
        }
    }
}
