/*
 * Hosts the detail page's vertical RecyclerView, wrapped in a PullRefreshLayout when the
 * pull-refresh switch is on, and stacks the title, comment and publish views over it. Touches go
 * to VideoDetailSwipeHelper unless the callback reports the comment panel open; in that case
 * normal child dispatch runs. Chain actions it raises (4 to read the switch, 2 on pull-refresh)
 * enter a node whose NoOpInterceptor handles nothing, with the caller's dispatcher set as its next
 * node. When scrolling stops at the bottom, the callback's hasMore sets reachedEnd. isRefreshing
 * reports that flag until stopRefresh clears it.
 */
package com.uc.vmlite.ui.ugc.videodetail;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainHandler;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.content.view.InteractionViewProvider;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;

/**
 * 详情页的容器
 * 继承 {@link VideoDetailKeyBoardLayout} 监听键盘状态、作为 recyclerView 父容器
 */
class VideoDetailContainer
        extends VideoDetailKeyBoardLayout {

    //父容器事件分发器
    private ChainNode dispatcher;
    //详情页 recyclerView
    private RecyclerView recyclerView;
    // 下拉刷新
    private PullRefreshLayout refreshLayout;

    //滚动到底部时记录是否还有更多数据
    private boolean reachedEnd = false;

    //1 接口对象
    private ContainerCallback callback;
    //2 滚动监听
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Runs only after scrolling has settled and the list cannot move further down
            // (direction 1 is downward). reachedEnd then copies the callback's hasMore, so
            // isRefreshing stays true until stopRefresh resets it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                reachedEnd = callback.hasMore();
            }
        }
    };
    //3 touch 处理逻辑
    private VideoDetailSwipeHelper touchHandler;

    /**
     * The caller's dispatcher goes behind a no-op head node, and the callback must be non-null,
     * because both the scroll listener and dispatchTouchEvent call it without checks.
     */
    VideoDetailContainer(Context context,
                         ChainNode dispatcher,
                         ContainerCallback callback) {
        // this.dispatcher must be assigned before the swipe helper and setupRecyclerView are
        // built, since both read it.
        super(context);
        //不处理任何事件 上抛
        this.dispatcher = new ChainNode(new NoOpInterceptor()).setNext(dispatcher);
        //1. 初始化接口对象
        this.callback = callback;
        //2. 初始化Swipe处理逻辑
        this.touchHandler = new VideoDetailSwipeHelper(context, this.dispatcher, new VideoDetailSwipeHelper.TouchDelegate2() {
            @Override
            public boolean dispatchTouch(MotionEvent event) {
                // Calls the FrameLayout-level dispatch directly rather than this class's override.
                // Going through the override would hand the event back to the swipe helper and
                // loop.
                return VideoDetailContainer.super.dispatchTouchEvent(event);
            }
        });
        //3. 初始化 recyclerView
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        //1 获取详情页下拉刷新开关
        boolean pullRefreshSwitch = ChainData.create().dispatchTo(4, dispatcher).payloadOrDefault(false);
        if (pullRefreshSwitch) {
            refreshLayout = new PullRefreshLayout(getContext());
            addView(refreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            recyclerView = new RecyclerView(getContext());
            refreshLayout.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Called only after the RecyclerView has been added as the refresh layout's child.
            refreshLayout.findTargetView();
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh is not handled here; action 2 goes out through the dispatcher.
                    // The spinner keeps running until stopRefresh calls setRefreshing(false).
                    ChainData.create().dispatchTo(2, dispatcher);
                }
            });
        } else {
            recyclerView = new RecyclerView(getContext());
            addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Both branches leave recyclerView non-null, so the setters below use it without checks.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        //4 添加滚动监听到recyclerView
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void show() {
        // show and hide pair the parent layout's listener registration; the presenter calls them
        // from onStart and onStop.
        registerLayoutListener();
    }

    public void hide() {
        unregisterLayoutListener();
    }

    /**
     * 绑定recycler view adapter
     */
    public VideoDetailContainer setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        return this;
    }

    public VideoDetailContainer attachSnapHelper(SnapHelper helper) {
        // A null helper is ignored, and the call still returns this so chaining continues.
        if (helper != null) helper.attachToRecyclerView(recyclerView);
        return this;
    }

    public void stopRefresh() {
        // reachedEnd is cleared even when there is no refresh layout, so isRefreshing can return
        // to false in either layout.
        reachedEnd = false;
        if (refreshLayout == null) return;
        refreshLayout.setRefreshing(false);
    }

    public boolean isRefreshing() {
        // True after the list stopped at the bottom while more data existed, or while the pull
        // spinner runs. Without a refresh layout, only reachedEnd counts.
        return reachedEnd || (refreshLayout != null && refreshLayout.isRefreshing());
    }

    public VideoDetailContainer addTopView(InteractionViewProvider interactionViewProvider) {
        // Wraps its height and pins to the top. In a FrameLayout, later children draw above
        // earlier ones, so the order of these add calls decides the stacking.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        this.addView(interactionViewProvider.getInteractionView(), layoutParams);
        return this;
    }

    public VideoDetailContainer addBottomView(InteractionViewProvider interactionViewProvider) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        this.addView(interactionViewProvider.getInteractionView(), layoutParams);
        return this;
    }

    public VideoDetailContainer addOverlayView(InteractionViewProvider interactionViewProvider) {
        // The overlay fills the whole container, above everything added before it.
        this.addView(interactionViewProvider.getInteractionView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //remove on scroll listener when removed.
        if (recyclerView != null) {
            // Undoes the addOnScrollListener from setupRecyclerView.
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The callback is asked on every event, so opening or closing the panel changes routing
        // from the next event on.
        if (callback.isCommentPanelShowing()) {
            // 展示评论时不处理拦截事件 直接下发到子视图

            return super.dispatchTouchEvent(ev);
        }
        //不展示评论时 由 gesture 处理
        return touchHandler.onTouchEvent(ev);
    }

    public boolean isScrolling() {
        return touchHandler.isScrolling();
    }

    public boolean isTouchActive() {
        return touchHandler.isTouchActive();
    }

    public void cancelTouch() {
        touchHandler.cancel();
    }

    /**
     * The presenter implements this. hasMore feeds reachedEnd at the list bottom, and
     * isCommentPanelShowing picks between child dispatch and the swipe helper.
     */
    public interface ContainerCallback {
        boolean hasMore();
        boolean isCommentPanelShowing();
    }

    interface InputListener extends
            KeyboardListener {
    }

    /**
     * Returns false for every action, so this head node consumes nothing.
     */
    private class NoOpInterceptor implements ChainHandler {

        @Override
        public boolean handle(int action, ChainData data) {
            return false;
        }
    }
}
