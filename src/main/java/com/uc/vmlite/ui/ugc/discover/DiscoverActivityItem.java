/*
 * Shows a row of up to three videos in a horizontal RecyclerView, sized so that three items fill
 * the screen width. Video taps go from each item through ActivityAdapter's shared
 * OnVideoClickListener to this view's HashTagClickListener. That listener gets the row's topic and
 * position, and 0 and 1 as the last two arguments, while the entry view calls onHashTagCreateClick
 * with 1. Videos whose source is "activity" are drawn as DiscoverJoinItem, and all others as
 * DiscoverVideoItem.
 */
package com.uc.vmlite.ui.ugc.discover;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActivityItem extends LinearLayout {
    private TextView videoNumView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private ActivityAdapter adapter;
    private UGCVideoFeed topic;
    private int position;
    private HashTagClickListener listener;
    /**
     * As a field initializer this exists before the constructor calls initView, which hands it to
     * the adapter; the inner position is the item's index in the row, and
     * DiscoverActivityItem.this.position is the row's own.
     */
    private DiscoverVideoItem.OnVideoClickListener videoClickListener = new DiscoverVideoItem.OnVideoClickListener() {
        @Override
        public void onVideoClick(View view, UGCVideo video, int position) {
            if (listener != null) {
                listener.onHashTagItemClick(view, topic, DiscoverActivityItem.this.position, video, position, 0, 1);
            }
        }
    };

    public DiscoverActivityItem(Context context) {
        this(context, null);
    }

    public DiscoverActivityItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverActivityItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.dicover_activity_list_item, this);
        titleView = (TextView) findViewById(R.id.title_tv);
        videoNumView = (TextView) findViewById(R.id.video_num_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        layoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        int screenWidth = DeviceUtils.getScreenWidth(context);
        int spacing = (int) getResources().getDimension(R.dimen.general_size_1dp);
        // Three items share the width left after 2 × 8dp and 32 × 1dp: on a 1080 pixel screen at 3
        // pixels per dp that is (1080 − 48 − 96) / 3 = 312 wide and 312 × 5 / 4 = 390 high. Those
        // 48 spacing units match what the decoration adds over three items: 15+1, 8+8 and 1+15.
        int videoWidth = (screenWidth - (int) getResources().getDimension(R.dimen.general_size_8dp) * 2 - spacing * 32) / 3;
        int videoHeight = videoWidth * 5 / 4;
        adapter = new ActivityAdapter(videoClickListener, (int) context.getResources().getDimension(R.dimen.general_radius_3dp), videoWidth, videoHeight);
        recyclerView.addItemDecoration(new ActivitySpacingDecoration(spacing));
        recyclerView.setAdapter(adapter);
        View enterView = findViewById(R.id.enter_view);
        enterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHashTagCreateClick(topic, position, 1);
                }
            }
        });
    }

    public static class ActivitySpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;

        public ActivitySpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.left = spacing * 15;
                outRect.right = spacing;
            } else if (parent.getAdapter() != null && pos == parent.getAdapter().getItemCount() - 1) {
                outRect.left = spacing;
                outRect.right = spacing * 15;
            } else {
                outRect.left = spacing * 8;
                outRect.right = spacing * 8;
            }
        }
    }

    public static class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int itemWidth;
        private int itemHeight;
        private DiscoverVideoItem.OnVideoClickListener clickListener;
        private DisplayImageOptions imageOptions;
        private List<UGCVideo> videoList = new ArrayList<>();

        public ActivityAdapter(DiscoverVideoItem.OnVideoClickListener clickListener, int imageRoundedPixel, int itemWidth, int itemHeight) {
            this.clickListener = clickListener;
            this.imageOptions = ImageLoaderManager.createFadeOptions(0);
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        /**
         * Returns 1 only for a non-null video whose source equals "activity"; an index outside the
         * list or a null entry gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (videoList == null || position < 0 || position >= videoList.size()) {
                return 0;
            }

            UGCVideo video = videoList.get(position);
            if (video == null || !"activity".equals(video.source)) {
                return 0;
            }

            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //1是活动上传位，0是活动视频占位
            if (viewType == 1) {
                DiscoverJoinItem view = new DiscoverJoinItem(parent.getContext(), itemWidth, itemHeight);
                return new ActivityJoinViewHolder(view);
            }
            DiscoverVideoItem view = new DiscoverVideoItem(parent.getContext(), itemWidth, itemHeight);
            return new ActivityVideoViewHolder(view);
        }

        /**
         * Chooses the holder class made for each view type, and both kinds bind the same video,
         * index, listener and options.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ActivityVideoViewHolder) {
                ((ActivityVideoViewHolder) holder).videoItem.bindVideo(videoList.get(position), position, clickListener, imageOptions);
            } else if (holder instanceof ActivityJoinViewHolder) {
                ((ActivityJoinViewHolder) holder).joinItem.bindVideo(videoList.get(position), position, clickListener, imageOptions);
            }
        }

        /**
         * Caps the row at three and otherwise drops one item: 5 videos show 3, 3 show 2, 2 show 1,
         * and 1 or 0 show as they are.
         */
        @Override
        public int getItemCount() {
            if (videoList == null) {
                return 0;
            }
            int itemCount = videoList.size();
            if (itemCount > 3) {
                itemCount = 3;
            } else if (itemCount > 1) {
                itemCount--;
            }
            return itemCount;
        }
    }

    /**
     * Casts the item view once to DiscoverVideoItem, so the view passed in must be one.
     */
    public static class ActivityVideoViewHolder extends RecyclerView.ViewHolder {
        DiscoverVideoItem videoItem;

        public ActivityVideoViewHolder(View itemView) {
            super(itemView);
            videoItem = (DiscoverVideoItem) itemView;
        }
    }

    public static class ActivityJoinViewHolder extends RecyclerView.ViewHolder {
        DiscoverJoinItem joinItem;

        public ActivityJoinViewHolder(View itemView) {
            super(itemView);
            joinItem = (DiscoverJoinItem) itemView;
        }
    }

}
