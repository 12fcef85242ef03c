/*
 * Tracks which page of a video pager is current and steers flings so they land only on items the
 * filter accepts. The constructor builds the layout manager, and attachToRecyclerView installs it
 * along with a scroll listener and a child attach listener; both listeners share currentPage,
 * currentHolder and the snapPending and autoSlide flags. A page becomes current when its view
 * attaches at the position held in currentPage, or when scrolling goes idle on another page. Each
 * time, the old holder is recycled, the new one gets a PageTransition and every registered
 * PageChangeListener is told. Presenter lifecycle calls go to the current holder.
 */
package com.uc.vmlite.ui.ugc.videodetail.pager;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;

import com.uc.base.presenter.PresenterCallbacks;
import com.uc.elverix.api.pool.ItemFilter;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;
import com.uc.vmlite.widgets.recyclerview.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class VideoPagerSnapHelper extends PagerSnapHelper implements PresenterCallbacks {
    private List<PageChangeListener> listeners;
    private DataSource<UGCVideo> pageSource;

    /**
     * Adapter position of the current page, -1 until one is chosen; scrollToPosition and jumpTo
     * set it ahead of the scroll so the attach and idle handlers can recognise the target.
     */
    private int currentPage;
    private PagerViewHolder currentHolder;

    /**
     * Set by navigateTo with a manual slide; makes the next idle scroll adopt currentPage rather
     * than the view it snapped to, and is cleared once a page is made current.
     */
    private boolean snapPending;
    /**
     * Set by navigateTo so the next page attached at currentPage gets AUTO_SLIDE instead of INIT.
     */
    private boolean autoSlide;
    private SmoothScrollLinearLayoutManager layoutManager;


    private RecyclerView recyclerView;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    private ItemFilter<UGCVideo> filter;

    public VideoPagerSnapHelper(Context context, DataSource<UGCVideo> page, ItemFilter<UGCVideo> filter) {
        pageSource = page;
        this.filter = filter;
        currentPage = -1;
        listeners = new ArrayList<>();
        layoutManager = new SmoothScrollLinearLayoutManager(context);
    }

    /**
     * Null and already-registered listeners are ignored; listeners are notified in the order
     * added.
     */
    public void addPageListener(PageChangeListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * currentPage is updated first, so if the child at pos attaches afterwards, AttachListener
     * makes it current.
     */
    public void scrollToPosition(int pos) {
        currentPage = pos;
        layoutManager.scrollToPosition(pos);
    }

    private void jumpTo(int position) {
        // Before attachToRecyclerView nothing scrolls and currentPage keeps its old value.
        if (recyclerView == null) {
            return;
        }
        currentPage = position;
        recyclerView.smoothScrollToPosition(position);
    }

    public void navigateTo(int position, boolean hasManualSlide) {
        // autoSlide is set even when jumpTo returns early because no view is attached.
        autoSlide = true;
        jumpTo(position);
        if (hasManualSlide) {
            snapPending = true;
        }
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The scroll listener settles pages on idle, and the attach listener catches the page at
        // currentPage when it is laid out; the helper's own layout manager replaces any set
        // before.
        recyclerView.addOnScrollListener(new PageScrollListener());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnChildAttachStateChangeListener(new AttachListener(recyclerView));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public <T> T getCurrentHolder(Class<T> klass) {
        try {
            // Class.cast returns null for a null holder, and a holder of another type also yields
            // null.
            return klass.cast(currentHolder);
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        if (currentHolder != null) {
            currentHolder.onShow();
        }
    }

    @Override
    public void onStop() {
        if (currentHolder != null) {
            currentHolder.onHide();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the field keeps a later detach or settle from recycling this holder a second
        // time.
        if (currentHolder != null) {
            currentHolder.onRecycle();
            currentHolder = null;
        }
    }

    private void notifyPageChanged(int oldPosition, int currentPosition) {
        for (PageChangeListener listener : listeners) {
            listener.onPageChanged(oldPosition, currentPosition);
        }
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // An empty adapter yields NO_POSITION, as do a missing child view or one without a
        // position below.
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View currentView = null;
        // findClosestView picks the child with the smallest decorated start along the scroll axis.
        if (layoutManager.canScrollVertically()) {
            currentView = findClosestView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            currentView = findClosestView(layoutManager, getHorizontalHelper(layoutManager));
        }

        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        int position = layoutManager.getPosition(currentView);
        if (position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        boolean forwards;
        if (layoutManager.canScrollHorizontally()) {
            forwards = velocityX > 0;
        } else {
            forwards = velocityY > 0;
        }

        boolean reverseLayout = false;
        // A negative vector toward the last item means the layout is reversed, so forwards runs
        // toward lower positions.
        if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
            RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                    (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
            PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
            if (vectorForEnd != null) {
                reverseLayout = vectorForEnd.x < 0 || vectorForEnd.y < 0;
            }
        }

        // A fling moves to the nearest item the filter accepts; otherwise stay on the current one.
        if (reverseLayout) {
            // With no accepted item in the fling direction the result is NO_POSITION.
            return forwards ? findPreviousPosition(position) : position;
        } else {
            return forwards ? findNextPosition(position) : position;
        }
    }

    private int findPreviousPosition(int position) {
        if (position == 0) {
            return RecyclerView.NO_POSITION;
        }

        for (int previous = position - 1; previous >= 0; previous--) {
            if (filter.accept(pageSource.getItem(previous))) {
                return previous;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private int findNextPosition(int position) {
        // Bounded by pageSource.getSize(), the count VideoPagerAdapter reports. Example: from 3,
        // with 4 and 5 rejected and 6 accepted, this returns 6.
        for (int next = position + 1, size = pageSource.getSize(); next < size; next++) {
            if (filter.accept(pageSource.getItem(next))) {
                return next;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private View findClosestView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestView = null;
        // Example: children starting at -400 and 800 pixels give the one at -400, the page partly
        // scrolled off the start.
        int closestOffset = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            final int pivotOffset = helper.getDecoratedStart(child);
            if (pivotOffset < closestOffset) {
                closestOffset = pivotOffset;
                closestView = child;
            }
        }

        return closestView;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }

        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return horizontalHelper;
    }

    /**
     * Forwards to the current holder's onLoginDismissed and does nothing when no page is current.
     */
    public void activateCurrent() {
        if (currentHolder != null) {
            currentHolder.onLoginDismissed();
        }
    }

    public void deactivateCurrent() {
        if (currentHolder != null) {
            currentHolder.onActionCompleted();
        }
    }

    private class PageScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Pages are settled only once scrolling stops, so a drag or fling in progress changes
            // nothing.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                settleOnPage(recyclerView);
            }
        }

        private void settleOnPage(RecyclerView recyclerView) {
            // The snapped view comes from PagerSnapHelper's own findSnapView, not from
            // findClosestView.
            View current = findSnapView(recyclerView.getLayoutManager());
            if (current == null) {
                return;
            }

            int currentPosition = recyclerView.getLayoutManager().getPosition(current);

            // A pending snap keeps the requested page instead of the one the scroll settled on.
            if (snapPending) {
                currentPosition = currentPage;
                current = recyclerView.getLayoutManager().findViewByPosition(currentPage);
                // If the requested page is not laid out yet, snapPending stays set and a later
                // idle retries.
                if (current == null) {
                    return;
                }
            } else if (currentPosition == currentPage) {
                return;
            }

            // The previous holder is recycled before the new one is stored, so at most one holder
            // is current.
            if (currentHolder != null) {
                currentHolder.onRecycle();
                currentHolder = null;
            }

            PagerViewHolder newHolder = (PagerViewHolder) recyclerView.getChildViewHolder(current);
            if (newHolder != null) {
                // Example: moving from 3 to 4 gives SLIDE_DOWN and from 4 to 3 gives SLIDE_UP;
                // with a pending snap the difference is 0, giving SLIDE_UP.
                newHolder.setSlideReason(currentPosition - currentPage > 0 ? PageTransition.SLIDE_DOWN : PageTransition.SLIDE_UP);
                currentHolder = newHolder;
            }

            // Listeners get the old page and the new one; snapPending is cleared only after a page
            // is adopted.
            int oldPos = currentPage;
            currentPage = currentPosition;
            notifyPageChanged(oldPos, currentPage);
            snapPending = false;
        }
    }

    private class AttachListener implements RecyclerView.OnChildAttachStateChangeListener {
        private RecyclerView recyclerView;

        public AttachListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Every holder VideoPagerAdapter creates is a PagerViewHolder, so the cast holds for
            // its children.
            PagerViewHolder currentHolder = PagerViewHolder.class.cast(recyclerView.getChildViewHolder(view));
            // Only the holder whose getAdapterPosition() equals currentPage becomes current, and it replaces and
            // recycles any other current holder.
            if (currentHolder.getAdapterPosition() == currentPage) {
                if (VideoPagerSnapHelper.this.currentHolder != null && VideoPagerSnapHelper.this.currentHolder != currentHolder) {
                    VideoPagerSnapHelper.this.currentHolder.onRecycle();
                    VideoPagerSnapHelper.this.currentHolder = null;
                }
                // The flag is consumed here, so only the next page attached at currentPage is
                // marked AUTO_SLIDE.
                currentHolder.setSlideReason(autoSlide ? PageTransition.AUTO_SLIDE : PageTransition.INIT);
                autoSlide = false;
                VideoPagerSnapHelper.this.currentHolder = currentHolder;
                // The old position sent is NO_POSITION even when another page was current before.
                notifyPageChanged(RecyclerView.NO_POSITION, currentPage);
                snapPending = false;
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            PagerViewHolder currentHolder = PagerViewHolder.class.cast(recyclerView.getChildViewHolder(view));
            // Only detaching the current page's view recycles it; other pages leave no trace here.
            if (currentHolder == VideoPagerSnapHelper.this.currentHolder) {
                currentHolder.onRecycle();
                VideoPagerSnapHelper.this.currentHolder = null;
            }
        }
    }
}
