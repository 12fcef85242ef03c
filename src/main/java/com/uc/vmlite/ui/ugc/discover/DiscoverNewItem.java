/*
 * Shows a titled, horizontally sliding list of fixed-size video items filled by NewVideoAdapter.
 * Three listeners work together. A scroll listener reports the visible videos to UgcFeedParser
 * when scrolling stops. A slide listener stores the centred item's index in the topic. A click
 * listener forwards taps to the HashTagClickListener with the row topic and position, the tapped
 * video and its index, the item width and 0. The entry view calls onHashTagCreateClick with 0,
 * where DiscoverActivityItem passes 1.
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
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.recyclerview.HorizonSlideRecycleView;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoverNewItem extends LinearLayout {
    private TextView titleView;
    private HorizonSlideRecycleView recyclerView;
    private LinearLayoutManager layoutManager;
    private UGCVideoFeed topic;
    private NewVideoAdapter adapter;
    private int position;
    private String topicId;
    private int itemWidth;
    private int itemHeight;
    private HashTagClickListener listener;

    /**
     * Calls UgcFeedParser.reportVideoShow with the row's topicId and true, on the outer
     * recyclerView field rather than the callback's parameter.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //只有停下来，才上报
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                UgcFeedParser.reportVideoShow(DiscoverNewItem.this.recyclerView, topicId, true);
            }
        }
    };

    private DiscoverVideoItem.OnVideoClickListener videoClickListener = new DiscoverVideoItem.OnVideoClickListener() {
        @Override
        public void onVideoClick(View view, UGCVideo video, int position) {
            if (listener != null) {
                listener.onHashTagItemClick(view, topic, DiscoverNewItem.this.position, video, position, itemWidth, 0);
            }
        }
    };

    /**
     * Stores the first visible adapter position instead when there is no centred child or it is
     * not a DiscoverVideoItem; nothing is stored while topic is null.
     */
    private HorizonSlideRecycleView.OnSlideSelectListener slideListener = new HorizonSlideRecycleView.OnSlideSelectListener() {
        @Override
        public void onCenterViewSelected(View centerView) {
            if (topic != null) {
                if (centerView == null || !(centerView instanceof DiscoverVideoItem)) {
                    topic.setCurPosition(layoutManager.findFirstVisibleItemPosition());
                } else {
                    topic.setCurPosition(((DiscoverVideoItem) centerView).getPosition());
                }
            }
        }
    };

    public DiscoverNewItem(Context context) {
        this(context, null);
    }

    public DiscoverNewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverNewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.dicover_new_list_item, this);
        titleView = (TextView) findViewById(R.id.title_tv);
        recyclerView = (HorizonSlideRecycleView) findViewById(R.id.recyler_view);
        layoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Unlike DiscoverActivityItem, the item size comes from fixed dimension resources (104dp
        // by 144dp) and does not depend on the screen width.
        itemWidth = (int) context.getResources().getDimension(R.dimen.general_size_104dp);
        itemHeight = (int) context.getResources().getDimension(R.dimen.general_size_144dp);
        adapter = new NewVideoAdapter(videoClickListener, (int) context.getResources().getDimension(R.dimen.general_radius_3dp), itemWidth, itemHeight);
        int spacing = (int) getResources().getDimension(R.dimen.general_size_1dp);
        recyclerView.addItemDecoration(new NewSpacingDecoration(spacing));
        recyclerView.setAdapter(adapter);
        View enterView = findViewById(R.id.enter_view);
        enterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHashTagCreateClick(topic, position, 0);
                }
            }
        });

        // enableSlide gets the same 1dp spacing the decoration is built from, together with the
        // slide listener that updates the topic's current position.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.enableSlide(spacing, slideListener);
    }

    public static class NewSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;

        public NewSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Every item gets 5 units on the left and 4 on the right, so neighbours sit 9 units apart
         * and the row is inset 5 at its start and 4 at its end.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing * 5;
            outRect.right = spacing * 4;
        }
    }

    public static class NewVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int itemWidth;
        private int itemHeight;
        private DiscoverVideoItem.OnVideoClickListener clickListener;
        private DisplayImageOptions imageOptions;
        private List<UGCVideo> videoList = new ArrayList<>();

        public NewVideoAdapter(DiscoverVideoItem.OnVideoClickListener clickListener, int imageRoundedPixel, int itemWidth, int itemHeight) {
            this.clickListener = clickListener;
            this.imageOptions = ImageLoaderManager.createDefaultOptions();
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        /**
         * There is one view type only, so every holder is a NewVideoViewHolder and the cast in
         * onBindViewHolder holds.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DiscoverVideoItem view = new DiscoverVideoItem(parent.getContext(), itemWidth, itemHeight);
            return new NewVideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((NewVideoViewHolder) holder).videoItem.bindVideo(videoList.get(position), position, clickListener, imageOptions);
        }

        /**
         * A null list counts as empty.
         */
        @Override
        public int getItemCount() {
            return videoList != null ? videoList.size() : 0;
        }
    }

    /**
     * Keeps the item view as a DiscoverVideoItem so binding needs no cast each time.
     */
    public static class NewVideoViewHolder extends RecyclerView.ViewHolder {
        DiscoverVideoItem videoItem;

        public NewVideoViewHolder(View itemView) {
            super(itemView);
            videoItem = (DiscoverVideoItem) itemView;
        }
    }

}
