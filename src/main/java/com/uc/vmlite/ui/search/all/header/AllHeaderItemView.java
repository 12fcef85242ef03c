/*
 * Shows one header row with a hashtag and its video count. bind stores the tag, position and
 * listener, and a later tap on the row reports them back.
 */
package com.uc.vmlite.ui.search.all.header;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uc.base.net.model.SearchHashTag;
import com.uc.vmlite.R;

public class AllHeaderItemView extends FrameLayout
{
    private TextView hashtagText;

    private TextView videoCountText;

    private View rootView;

    private AllHeaderListener listener;

    private SearchHashTag hashTag;

    private int position;
    public AllHeaderItemView(Context context)
    {
        super(context);

        // The layout is inflated without a parent and then added, so layout attributes on its root
        // element are not applied when it is inflated.
        rootView = inflate(context, R.layout.search_all_header_item, null);
        addView(rootView);

        initViews();

        bindListeners();
    }

    private void initViews()
    {
        hashtagText = rootView.findViewById(R.id.search_header_item_hashtag);
        videoCountText = rootView.findViewById(R.id.search_header_item_video_count);
    }

    private void bindListeners()
    {
        rootView.setOnClickListener(v -> AllHeaderItemView.this.onItemClick(v));
    }

    private void onItemClick(View v)
    {
        if (listener != null)
        {
            listener.onItemClick(position, hashTag);
        }
    }

    public void bind(SearchHashTag data, int position, AllHeaderListener listener)
    {
        this.hashTag = data;
        this.listener = listener;
        this.position = position;

        // Position and listener are kept even for a null tag, but both texts keep whatever the
        // previous bind set.
        if (hashTag == null){
            return;
        }

        // For example, a count of 12 shows as "12 videos". The hashtag text below it shows the
        // tag's id field.
        String videoCountText = data.cnt + " videos";

        this.videoCountText.setText(videoCountText);
        this.hashtagText.setText(data.id);
    }

    public SearchHashTag getData(){
        return hashTag;
    }
}
