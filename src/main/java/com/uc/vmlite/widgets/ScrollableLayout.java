/*
 * Lets a vertical layout scroll its first child, a header, off the top, while the rest of the
 * gesture can go to its children or to a ScrollHelper. onMeasure records the header height and
 * sets maxScrollY to that height minus offset. It also makes the layout that much taller than it
 * was given, so the content below still fills the space once the header is gone.
 * dispatchTouchEvent tracks each gesture, settles on horizontal or vertical past the touch slop,
 * and scrolls the layout itself while the header is still showing. A fast release starts a
 * Scroller fling that computeScroll advances frame by frame, and scrollTo clamps each position and
 * reports it to the listener.
 */
package com.uc.vmlite.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollableLayout extends LinearLayout implements PullRefreshLayout.ScrollableChild {
    /**
     * Scroll bounds for the whole layout. minScrollY is 0 from every constructor, and maxScrollY
     * is recomputed in each onMeasure.
     */
    private int minScrollY;
    private int maxScrollY;
    /**
     * Last clamped y written by scrollTo. isHeaderHidden and canScrollUp read this, not
     * getScrollY.
     */
    private int curY;
    /**
     * Measured header height, used as the header's bottom edge in the touch hit tests.
     */
    private int childHeight;
    /**
     * Where the current gesture went down; every later event measures xDiff and yDiff from this
     * point.
     */
    private float downX;
    private float downY;

    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * When set, ACTION_MOVE events skip tracking and scrolling; each ACTION_DOWN clears it.
     */
    private boolean moveIgnored;
    /**
     * Both flags are computed once per gesture on ACTION_DOWN, in content coordinates, and then
     * steer the move, release and fling handling.
     */
    private boolean touchInHeader;
    private boolean touchInHeadExpand;

    /**
     * Each gesture starts undecided but with verticalDrag true, so it counts as vertical until a
     * move proves it horizontal.
     */
    private boolean directionUndecided;
    private boolean verticalDrag;
    /**
     * y of the previous event, so each move scrolls by its own delta rather than the total from
     * the down point.
     */
    private float lastY;

    private OnScrollListener scrollListener;
    private ScrollHelper helper;
    private View firstChild;
    private ViewPager viewPager;
    /**
     * Subtracted from the header height in onMeasure; with a 300 px header and offset 48,
     * maxScrollY is 252, so 48 px of header stay on screen.
     */
    private int offset = 0;
    private boolean enableScroll = true;

    private int disableHeight; // touches at or above this y are passed on without scrolling
    private int clickHeadExpand; // extra height below the header in which a touch still counts for scrolling

    /**
     * Direction chosen when a fling starts; computeScroll branches on it. lastScrollY is the
     * scroller's y on the previous frame, used for per-frame deltas.
     */
    private ScrollDirection scrollDirection;
    private int lastScrollY;

    public ScrollableLayout(Context context) {
        super(context);
        minScrollY = 0;
        maxScrollY = 0;
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        minScrollY = 0;
        maxScrollY = 0;
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ScrollableLayout(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        minScrollY = 0;
        maxScrollY = 0;
        init(context);
    }

    @Override
    public boolean canScrollUp() {
        // True as soon as the layout is scrolled down from the top at all.
        return getCurY() > 0;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public ScrollHelper getHelper() {
        return helper;
    }

    private void init(Context context) {
        helper = new ScrollHelper();
        scroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Slop and fling limits come from the platform and are scaled to the screen density.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setEnableScroll(boolean enable) {
        enableScroll = enable;
    }

    public boolean isHeaderHidden() {
        // Exact equality works because scrollTo clamps curY, so a full scroll always lands on
        // maxScrollY.
        return curY == maxScrollY;
    }

    public void setClickHeadExpand(int clickHeadExpand) {
        this.clickHeadExpand = clickHeadExpand;
    }

    /**
     * 设置要递减的偏移量
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setDisableHeight(int disableHeight) {
        this.disableHeight = disableHeight;
    }

    public int getCurY() {
        return curY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!enableScroll) {
            return super.dispatchTouchEvent(event);
        }

        final float x = event.getX();
        final float y = event.getY();
        // Checked on every action, so events of a drag that move into this top band bypass the
        // scroll logic from then on.
        if (y <= disableHeight) {
            return super.dispatchTouchEvent(event);
        }
        // On ACTION_DOWN these still measure from the previous gesture's down point, but that
        // branch does not use them.
        int xDiff = (int) Math.abs(x - downX);
        int yDiff = (int) Math.abs(y - downY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                moveIgnored = false;
                directionUndecided = true;
                verticalDrag = true;
                downX = x;
                downY = y;
                lastY = y;

                final int y2 = (int) y;
                // Adding getScrollY turns a view y into a content y. A touch at y=100 with scrollY
                // 150 and a 200 px header gives 250, so it is not in the header.
                updateTouchInHeader(y2, childHeight, getScrollY());
                updateTouchInHeadExpand(y2, childHeight, getScrollY());
                initOrResetVelocityTracker();
                velocityTracker.addMovement(event);
                // Stops any running fling so that a new touch catches the content where it is.
                scroller.forceFinished(true);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (moveIgnored) {
                    break;
                }
                ensureVelocityTracker();
                velocityTracker.addMovement(event);
                // Positive when the finger moves up, which scrolls the content up.
                final float dy = lastY - y;

                if (directionUndecided) {
                    // The axis locks only when one difference passes the slop and beats the other.
                    // Until then the gesture stays undecided and vertical.
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        directionUndecided = false;
                        verticalDrag = false;
                    } else if (yDiff > touchSlop && yDiff > xDiff) {
                        directionUndecided = false;
                        verticalDrag = true;
                    }
                }

                if (verticalDrag && yDiff > touchSlop && yDiff > xDiff) {
                    // The layout moves only while part of the header shows, the helper is active,
                    // or the touch began in the expand band. Otherwise the move is left to the
                    // children.
                    if (!isHeaderHidden() || helper.isActive() || touchInHeadExpand) {
                        if (viewPager != null) {
                            // Stops the ViewPager from taking this vertical drag as a page swipe.
                            viewPager.requestDisallowInterceptTouchEvent(true);
                        }
                        // Adding 0.5 before the cast turns dy 2.6 into 3 and dy -2.6 into -2.
                        scrollBy(0, (int) (dy + 0.5));
                    }
                }

                lastY = y;

                if (Math.abs(dy) > touchSlop) {
                    // One move longer than the slop keeps ancestors from intercepting for the rest
                    // of the gesture.
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                boolean skip = false;
                if (verticalDrag && yDiff > xDiff && yDiff > touchSlop) {
                    // Velocity in pixels per second, capped at the maximum. It is negated so that
                    // positive means an upward swipe, matching the sign of scroll offsets.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float yvel = -velocityTracker.getYVelocity();

                    if (Math.abs(yvel) > minFlingVelocity) {
                        scrollDirection = yvel > 0 ? ScrollDirection.UP
                                : ScrollDirection.DOWN;

                        // No fling when swiping up with the header already hidden, or swiping down
                        // while at the top; there is nothing left for the layout to move.
                        if ((scrollDirection == ScrollDirection.UP && isHeaderHidden())
                                || (!isHeaderHidden()
                                    && getScrollY() == 0
                                        && scrollDirection == ScrollDirection.DOWN)) {
                            skip = true;
                        } else {
                            // Fling bounds are effectively unlimited; scrollTo and computeScroll
                            // handle the clamping. The first computeScrollOffset and lastScrollY
                            // give computeScroll its starting point.
                            scroller.fling(0, getScrollY(), 0, (int) yvel, 0, 0,
                                    -Integer.MAX_VALUE, Integer.MAX_VALUE);
                            scroller.computeScrollOffset();
                            lastScrollY = getScrollY();
                            invalidate();

                        }
                    }

                    if (!skip && (touchInHeader || !isHeaderHidden())) {
                        final int action = event.getAction();
                        // After a vertical drag, children get ACTION_CANCEL instead of UP so that
                        // no click fires. The original action is put back because the caller still
                        // owns the event.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        boolean result = super.dispatchTouchEvent(event);
                        event.setAction(action);
                        return result;
                    }
                }
            }
        }
        // ACTION_UP falls through to here as well. The return is true whatever the children did,
        // so the layout keeps getting the rest of each gesture.
        super.dispatchTouchEvent(event);
        return true;

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int computeVelocity(int distance, int duration) {
        if (scroller == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // From API 14 the scroller reports its own current velocity. Older versions use the
            // average over what remains.
            return (int) scroller.getCurrVelocity();
        } else {
            return distance / duration;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int dy = scroller.getCurrY();
            // An upward fling moves the layout until the header is hidden. It then hands the
            // remaining distance, time and velocity to the helper and stops its own scroller.
            if (scrollDirection == ScrollDirection.UP) {
                if (isHeaderHidden()) {
                    int remainingDistance = scroller.getFinalY() - dy;
                    int remainingDuration = subtract(scroller.getDuration(), scroller
                            .timePassed());
                    helper.onFling(computeVelocity(remainingDistance, remainingDuration),
                            remainingDistance, remainingDuration);
                    scroller.forceFinished(true);
                    return;
                } else {
                    scrollTo(0, dy);
                }
            } else {
                if (helper.isActive() || touchInHeadExpand) {
                    // A downward fling applies only the scroller's change since the last frame.
                    // With lastScrollY 400, scroller at 370 and scrollY 120, the layout goes to
                    // 90.
                    int diff = dy - lastScrollY;
                    scrollTo(0, getScrollY() + diff);
                    if (curY <= minScrollY) {
                        scroller.forceFinished(true);
                        return;
                    }
                }
                // Invalidating keeps computeScroll running on later frames even when the layout
                // itself did not move.
                invalidate();
            }

            lastScrollY = dy;
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Clamps the target before delegating. With max 252, scrollY 240 and y=+30, the target 270
        // becomes 252, so super.scrollBy moves only 12.
        int startY = getScrollY();
        int targetY = startY + y;
        int clampedY = maxScrollY;

        if (targetY < maxScrollY) {
            clampedY = minScrollY;
            if (targetY > minScrollY) {
                clampedY = targetY;
            }
        }

        super.scrollBy(x, clampedY - startY);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path, scrollBy included, ends here. curY and the listener are updated on
        // every call, even when the position does not change.
        int clampedY = maxScrollY;
        if (y < maxScrollY) {
            clampedY = minScrollY;
            if (y > minScrollY) {
                clampedY = y;
            }
        }

        curY = clampedY;
        if (scrollListener != null) {
            scrollListener.onScrolled(clampedY, maxScrollY);
        }
        super.scrollTo(x, clampedY);
    }

    private void initOrResetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void updateTouchInHeader(int y, int headerHeight, int scrollY) {
        touchInHeader = y + scrollY <= headerHeight ? true : false;
    }

    private void updateTouchInHeadExpand(int y, int headerHeight, int scrollY) {
        // A band of zero or less turns the expand-area test off entirely.
        if (clickHeadExpand <= 0) {
            touchInHeadExpand = false;
            return;
        }
        touchInHeadExpand = y + scrollY <= headerHeight + clickHeadExpand ? true : false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Needs at least one child. The header is measured against the full width spec with
        // nothing used.
        firstChild = getChildAt(0);
        measureChildWithMargins(firstChild, widthMeasureSpec, 0, 0, 0);
        maxScrollY = firstChild.getMeasuredHeight();
        childHeight = firstChild.getMeasuredHeight();
        maxScrollY -= offset;
        if (!enableScroll) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // With a given height of 800 and maxScrollY 252, the layout is measured at exactly 1052,
        // so the area below the header still fills 800 px once scrolled.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + maxScrollY,
                MeasureSpec.EXACTLY));
    }

    @Override
    protected void onFinishInflate() {
        firstChild = getChildAt(0);
        if (firstChild != null && !firstChild.isClickable()) {
            // 为了让后面的view(viewpager)不分拦截事件。需要将排在最上面的子View的clickable设置为true
            firstChild.setClickable(true);
        }
        // 取出viewpager
        int childCount = getChildCount();
        // Only direct children are searched, and when several are ViewPagers the last one is kept.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null && child instanceof ViewPager) {
                viewPager = (ViewPager) child;
            }
        }
        super.onFinishInflate();
    }

    enum ScrollDirection {
        UP, DOWN
    }

    public interface OnScrollListener {
        /**
         * Gets the clamped y and the current maximum; 126 of 252 means half of the scrollable
         * range is used.
         */
        void onScrolled(int currentY, int maxY);
    }

    private int subtract(int a, int b) {
        return a - b;
    }

}
