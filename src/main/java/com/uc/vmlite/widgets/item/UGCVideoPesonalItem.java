/*
 * Makes a list-item view for a video in a personal list. Construction inflates the layout into
 * this view and fixes the item's height at 158dp through RecyclerView layout params. It then finds
 * the cover, like icon, title, view-count and like-count views. It creates an Observer that writes
 * each new like-count string into the like text view.
 */
package com.uc.vmlite.widgets.item;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

public class UGCVideoPesonalItem extends FlUGCVideoShowLogItem {

    private ImageView coverView;
    private ImageView likeIcon;
    private TextView  titleView;
    private TextView  viewsView;
    private TextView  likeView;

    private View coverMask;

    private GradientDrawable cardDrawable;
    private int              imageHeight;

    public UGCVideoPesonalItem(Context context) {
        this(context, null);
    }

    public UGCVideoPesonalItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCVideoPesonalItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.ugc_video_personal_list_item, this);

        // The same pixel value serves as the row height set just below.
        imageHeight = DensityUtils.dpToPx(context, 158.0f);

        // RecyclerView.LayoutParams gives the row full parent width and a fixed height, so every
        // row has the same height whatever the layout's own size says.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));

        coverView = findViewById(R.id.iv_video_cover);
        coverMask = findViewById(R.id.iv_video_cover_mask);
        likeIcon = findViewById(R.id.iv_video_like);
        titleView = findViewById(R.id.tv_video_title);
        viewsView = findViewById(R.id.tv_video_views);
        likeView = findViewById(R.id.tv_video_like);

        cardDrawable = new GradientDrawable();

        // The observer is created only after likeView is found, so onChanged always has a view to
        // write into; the string is shown exactly as received, with no formatting.
        likeCountData = new Observer<String>() {
            @Override
            public void onChanged(String likeCount) {
                setLikeText(likeCount);
            }

            public void setLikeText(String likeCount) {
                likeView.setText(likeCount);
            }
        };
    }

    /**
     * Has no initializer, so the value set in the constructor is kept.
     */
    private Observer<String> likeCountData;

}
