/*
 * One row on the topics tab. It inflates its layout into itself and shows a tag's name and video
 * count.
 */
package com.uc.vmlite.ui.search.hashtag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.base.net.model.SearchHashTag;
import com.uc.vmlite.R;

/**
 * 话题页表示一个话题条目
 * */
public class SearchHashTagItem extends LinearLayout
{
    private TextView hashtagText;
    private TextView videoCountText;

    private SearchHashTag data;

    public SearchHashTagItem(Context context)
    {
        this(context, null);
    }

    public SearchHashTagItem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SearchHashTagItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);

        // Inflating with this view as the parent attaches the layout's views directly under this
        // vertical LinearLayout.
        inflate(context, R.layout.search_hashtag_item, this);

        hashtagText = findViewById(R.id.search_item_hashtag);
        videoCountText = findViewById(R.id.search_item_video_count);
    }

    /**
     * The tag must not be null. A count of 5 shows as "5 video", and getData returns the tag that
     * was last bound.
     */
    public void bind(SearchHashTag item){
        this.data = item;

        hashtagText.setText(data.getName());

        String videoCount = item.getCnt() + " video";

        videoCountText.setText(videoCount);
    }

    public SearchHashTag getData(){
        return data;
    }
}
