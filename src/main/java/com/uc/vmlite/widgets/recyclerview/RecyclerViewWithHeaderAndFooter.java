/*
 * A RecyclerView that forwards scroll events to an OnScrollCallback and tracks the first and last
 * visible positions for linear, grid and staggered layouts. Each onScrolled updates the visible
 * range and then runs the load-more check, which compares the last visible position with a
 * threshold taken from the item and span counts. While attached it also listens for connectivity
 * changes; when the network returns, it refreshes the adapter and repeats the bottom check. Only
 * setOnScrollCallback attaches the scroll listener.
 */
package com.uc.vmlite.widgets.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.uc.vmlite.core.ugc.ConnectivityReceiver;
import com.uc.vmlite.core.ugc.NetworkChangeListener;
import com.uc.vmlite.core.ugc.NetworkState;

public class RecyclerViewWithHeaderAndFooter extends RecyclerView implements NetworkChangeListener {

    private OnScrollCallback scrollCallback;
    private int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * Per-span buffers for the staggered manager, sized from its span count on first use and then
     * reused.
     */
    private int[] startPositions;
    private int[] endPositions;
    /**
     * Item count at the last onLoadMore, so the same count never triggers it twice.
     */
    private int lastItemCount;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (scrollCallback == null) {
                return;
            }

            scrollCallback.onScrollStateChanged(recyclerView, newState);
            // Top is reported only once scrolling stops and the list cannot scroll further up.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtTop(recyclerView)) {
                scrollCallback.onReachTop();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (scrollCallback != null) {
                scrollCallback.onScrolled(recyclerView, dx, dy);
                // dy 0 counts as upward, so callbacks that report no movement go to onScrollUp.
                if (dy > 0) {
                    scrollCallback.onScrollDown(recyclerView, dy);
                } else {
                    scrollCallback.onScrollUp(recyclerView, dy);
                }
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            // Grid and linear managers report positions directly. The staggered manager reports
            // one per span, reduced to the smallest first and the largest last.
            if (layoutManager instanceof GridLayoutManager) {
                firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) layoutManager;
                if (startPositions == null) {
                    startPositions = new int[lm.getSpanCount()];
                }
                lm.findFirstVisibleItemPositions(startPositions);
                firstVisibleItem = findMinPosition(startPositions);

                if (endPositions == null) {
                    endPositions = new int[lm.getSpanCount()];
                }
                lm.findLastVisibleItemPositions(endPositions);
                lastVisibleItem = findMaxPosition(endPositions);
            }

            // State 0 is SCROLL_STATE_IDLE, so the bottom and load-more checks run on every scroll
            // step.
            checkLoadMore(recyclerView, 0);
        }
    };

    public RecyclerViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public RecyclerViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setOnScrollCallback(OnScrollCallback scrollCallback) {
        // Resetting the count lets the first check after a new callback request more.
        this.lastItemCount = 0;
        this.scrollCallback = scrollCallback;
        // setOnScrollListener replaces any listener set earlier through it.
        setOnScrollListener(scrollListener);
    }

    public int getFirstVisibleItemPosition() {
        return this.firstVisibleItem;
    }


    public int getLastVisibleItemPosition() {
        return this.lastVisibleItem;
    }

    public int getVisibleItemCount() {
        // A first position of 3 and a last of 7 give 5. A last position below the first is
        // reported as 0.
        int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
        if (visibleItemCount < 0) {
            visibleItemCount = 0;
        }
        return visibleItemCount;
    }

    private boolean isAtTop(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(-1);
    }

    /**
     * Smallest entry across spans; positions must have at least one element.
     */
    private int findMinPosition(int[] positions) {
        int minPosition = positions[0];
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] < minPosition) {
                minPosition = positions[i];
            }
        }
        return minPosition;
    }


    /**
     * Largest entry across spans; positions must have at least one element.
     */
    private int findMaxPosition(int[] positions) {
        int maxPosition = positions[0];
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] > maxPosition) {
                maxPosition = positions[i];
            }
        }
        return maxPosition;
    }

    private void checkLoadMore(RecyclerView recyclerView, int state) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int spanCount = 1;
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        int n = layoutManager.getItemCount();
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            //最后一行
            int lastRowFirstItemPos = (n / spanCount - 1) * spanCount - 1;
            // 10 items in 3 spans give (10 / 3 - 1) * 3 - 1 = 5, and 10 items in 1 span give 8. 1
            // item in 2 spans gives -3, which falls back to the last index, 0.
            lastRowFirstItemPos = lastRowFirstItemPos < 0 ? n - 1 : lastRowFirstItemPos;
            if (lastVisibleItem >= lastRowFirstItemPos) {
                scrollCallback.onReachBottom();
            }

            int maxItem = 4;
            // Fires once per item count. With 20 items in one span the threshold is 18, so a last
            // visible position of 14 requests more, and no further request comes until the count
            // changes.
            if (n != lastItemCount && lastVisibleItem + maxItem >= lastRowFirstItemPos) {
                lastItemCount = n;
                scrollCallback.onLoadMore();
            }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal on detach, so the receiver does not keep a detached view registered.
        ConnectivityReceiver.getInstance().addListener(this);
    }

    @Override
    public void onNetworkChanged(NetworkState oldState, NetworkState netWorkState) {
        // The adapter is reloaded only on the change from unavailable to any other state.
        if (oldState == NetworkState.NetworkUnavailable && netWorkState != NetworkState.NetworkUnavailable
                && getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
            if (getAdapter().getItemCount() > 0) {
                // the end of the list is already visible
                if (lastVisibleItem > 0 && lastVisibleItem >= getAdapter().getItemCount() - 2) {
                    scrollCallback.onReachBottom();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ConnectivityReceiver.getInstance().removeListener(this);
    }

    public interface OnScrollCallback {

        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);


        void onScrollUp(RecyclerView recyclerView, int dy);


        void onScrollDown(RecyclerView recyclerView, int dy);

        void onLoadMore();

        /** The top and bottom callbacks answer under either name; implement the one needed. */
        default void onReachTop() {
            onTopReached();
        }

        default void onReachBottom() {
            onBottomReached();
        }

        default void onTopReached() {
        }

        default void onBottomReached() {
        }
    }
}
