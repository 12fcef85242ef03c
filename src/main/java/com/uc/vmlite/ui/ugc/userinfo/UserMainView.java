/*
 * Profile layout that stacks an optional header, a hidden upload header and a pull-to-refresh area
 * in a vertical column. The refresh area wraps a ScrollableLayout holding two more views. When
 * asked, it also floats a record button at the bottom center that hides on scroll and comes back 3
 * s after the last scroll. Refresh pulls, scroll offsets and EventBus UGCVideoEvent message 3 go
 * to MainViewListener. The view subscribes to EventBus only while attached to a window.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.record.MainRecordActivity;
import com.uc.vmlite.ui.ugc.UGCVideoEvent;
import com.uc.vmlite.ui.ugc.uploadhead.UploadHeaderView;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.ScrollHelper;
import com.uc.vmlite.widgets.ScrollableLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserMainView extends RelativeLayout implements ScrollableLayout.OnScrollListener {
    private ScrollableLayout mScrollLayout;
    private PullRefreshLayout mRefreshLayout;
    private UploadHeaderView uploadHeader;
    private UploadVideoButton uploadButton;
    private LinearLayout contentLayout;

    /**
     * Shows the button. It runs 3 s after the last scroll, so the button returns once scrolling
     * stops.
     */
    private Runnable showButtonTask = new Runnable() {
        @Override
        public void run() {
            if (uploadButton != null) {
                uploadButton.show();
            }
        }
    };

    /**
     * onRefreshRequested and onRecordRequested are guarded against null; onScroll is called
     * without a check.
     */
    public MainViewListener listener;

    public interface MainViewListener {
        void onScroll(int scrollY, int maxY);

        void onRefreshRequested();

        void onRecordRequested();
    }

    public static class HeaderViews {
        public View headerView;
        public View pinnedView;
        public View footerView;
        public boolean showUploadButton;
    }

    public UserMainView(Context context, HeaderViews headers, MainViewListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(getResources().getColor(R.color.bg_color));
        setupLayout(headers);
    }

    /**
     * With null headers nothing is built and every child field stays null.
     */
    private void setupLayout(HeaderViews headers) {
        if (headers == null) {
            return;
        }

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (headers.headerView != null) {
            contentLayout.addView(headers.headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        uploadHeader = new UploadHeaderView(getContext(), null);
        uploadHeader.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(uploadHeader,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added to the column but hidden from the start.
        uploadHeader.setVisibility(GONE);

        mRefreshLayout = new PullRefreshLayout(getContext());
        contentLayout.addView(mRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefreshRequested();
                }
            }
        });

        mScrollLayout = new ScrollableLayout(getContext());
        mScrollLayout.setOrientation(LinearLayout.VERTICAL);
        // addUploadButton later sets a different scroll listener on this same layout.
        mScrollLayout.setOnScrollListener(this);
        RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mRefreshLayout.addView(mScrollLayout, layoutParams0);

        // pinnedView is added first with wrap-content height, then footerView with match-parent
        // height.
        addHeaderViews(headers.pinnedView, headers.footerView);
        // Runs after mScrollLayout has been added to the refresh layout.
        mRefreshLayout.findTargetView();
        if (headers.showUploadButton) {
            addUploadButton();
        }
    }

    private void addUploadButton() {
        uploadButton = new UploadVideoButton(getContext());
        uploadButton.setImageDrawable(getResources().getDrawable(R.drawable.ugc_icon_record_big_normal));
        // Square button of the 104 dp dimension, pinned to the bottom center over the content.
        int size = (int) getResources().getDimension(R.dimen.general_size_104dp);
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        addView(uploadButton, layoutParams);
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Opens MainRecordActivity from this view's context, then logs the tap.
                context.startActivity(new Intent(context, MainRecordActivity.class));
                Analytics.getInstance().logEvent("ugc_video", "action", "click_main_btn", "refer",
                        "home_btm");
            }
        });
        // In button mode, scroll offsets go to onScrollOffset to drive the button's visibility.
        mScrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScrolled(int scrollY, int maxY) {
                onScrollOffset(scrollY);
            }
        });
    }

    private void addHeaderViews(View top, View pinned) {
        if (top != null) {
            mScrollLayout.addView(top, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (pinned != null) {
            mScrollLayout.addView(pinned, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Reached only from the listener set in addUploadButton, so uploadButton is non-null; each
     * offset restarts the 3 s show delay.
     */
    private void onScrollOffset(int offset) {
        uploadButton.onScrollPosition(offset);
        removeCallbacks(showButtonTask);
        postDelayed(showButtonTask, 3000);
    }

    /**
     * 当前页面中可滚动的view
     */
    public void setScrollableView(ScrollHelper.Scrollable view) {
        // Sets the scrollable on the helper before the null check, so null is passed to the helper
        // too.
        mScrollLayout.getHelper().setCurrentScrollable(view);
        if (view == null) {
            return;
        }

        View targetView = view.getScrollableView();
        // Only RecyclerView targets get the hook, and only when the button exists; each call adds
        // one more listener to that RecyclerView.
        if (targetView instanceof RecyclerView && uploadButton != null) {
            ((RecyclerView) targetView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A positive dy adds to the button's sum and, past the touch slop, hides it;
                    // the show task is then pushed back 3 s.
                    uploadButton.onScrollBy(dy);
                    removeCallbacks(showButtonTask);
                    postDelayed(showButtonTask, 3000);
                }
            });
        }
    }

    public void stopRefresh() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onScrolled(int scrollY, int maxY) {
        listener.onScroll(scrollY, maxY);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so events arrive only while
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCVideoEventMainThread(UGCVideoEvent event) {
        if (event == null) {
            return;
        }

        // Only message 3 is handled; other values and null events do nothing.
        if (event.getMsg() == 3) {
            if (listener != null) {
                listener.onRecordRequested();
            }
        }
    }
}
