/*
 * A FrameLayout that turns drags into a swipe-back gesture. Touch events go to a SwipeDetector,
 * which calls dragListener to decide interception and whether a direction may be consumed, and to
 * report start, move, release and cancel. Each report goes to the SwipeEffect mapped to dragType,
 * and onDraw draws with that same effect. Registered DragStateListeners are locked when a swipe
 * starts and unlocked on cancel. finishSwipe turns swiping off, runs the end action and the slide
 * callback, hides the first child and sets the direction back to NONE.
 */
package com.uc.vmlite.widgets.swipeback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.base.misc.ListenerRegistry;
import com.uc.vmlite.R;
import com.uc.vmlite.widgets.swipeback.effect.DefaultEffect;
import com.uc.vmlite.widgets.swipeback.effect.SlideEffect;
import com.uc.vmlite.widgets.swipeback.effect.SnapshotEffect;
import com.uc.vmlite.widgets.swipeback.effect.SwipeEffect;
import com.uc.vmlite.widgets.swipeback.detector.Overlay;
import com.uc.vmlite.widgets.swipeback.detector.SwipeDetector;
import com.uc.vmlite.widgets.swipeback.detector.TouchTargetFinder;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackLayout extends FrameLayout {
    /**
     * Selects the effect for events and drawing; it is NONE until the detector sets a direction
     * and again after finishSwipe.
     */
    private SwipeDetector.Direction dragType;
    /**
     * Read only by canConsumeSwipe, so it gates just the LEFT_TO_RIGHT direction; finishSwipe
     * clears it.
     */
    private boolean swipeBackEnabled = true;
    //各方向对应的TouchConsumer
    private HashMap<SwipeDetector.Direction, TouchConsumer> consumers = new HashMap<>();
    private TouchTargetFinder childTracker = new TouchTargetFinder();
    /**
     * Only NONE, LEFT_TO_RIGHT and TOP_TO_BOT have effects, and callers use the lookup without a
     * null check, so dragType must be one of these.
     */
    private Map<SwipeDetector.Direction, SwipeEffect> directionHandlers = new HashMap<>();
    private boolean suppressDraw = false;


    /**
     * A per-direction test that canConsume asks whether a touch at x,y may start a swipe.
     */
    public interface TouchConsumer {
        boolean canConsumeTouch(SwipeDetector.Direction direction, int x, int y);
    }

    //滑动生命周期事件回调
    public interface SlideCallback {
        void onSlideEnd(SwipeDetector.Direction type, boolean shouldFinish);
    }

    public SwipeBackLayout(Context context) {
        super(context);
        initialize();
    }

    public void setTranslucentFlag(int translucentFlag) {
        this.translucentFlag = translucentFlag;
    }

    public int getTranslucentFlag() {
        return translucentFlag;
    }

    private int translucentFlag = 0;

    private SwipeDetector.Listener dragListener = new SwipeDetector.Listener() {
        @Override
        public boolean shouldIntercept(MotionEvent event) {
            // Interception needs an active overlay checker. In landscape it never intercepts;
            // otherwise a touch that a tracked content child should handle is left to the
            // children.
            if (swipeChecker != null && swipeChecker.isActive()) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return false;
                }

                return !isTouchInContent(event);
            } else {
                return false;
            }
        }

        @Override
        public boolean canConsume(SwipeDetector.Direction direction, int x, int y) {
            // Only the two mapped directions ask consumers; any other direction, such as NONE, is
            // accepted. For example, TOP_TO_BOT always answers false through canConsumeDefault.
            switch (direction) {
                case LEFT_TO_RIGHT:
                    return consumers.get(SwipeDetector.Direction.LEFT_TO_RIGHT).canConsumeTouch(direction, x, y);
                case TOP_TO_BOT:
                    return consumers.get(SwipeDetector.Direction.TOP_TO_BOT).canConsumeTouch(direction, x, y);
            }
            return true;
        }

        // Starts the current direction's effect first, then locks every registered listener for
        // the length of the swipe.
        @Override
        public void onSwipeStart() {
            //分别处理各方向的开始滑动
            getDirectionHandler(dragType).start();

            //依次通知每个滑动监听者
            dragListeners.dispatch(listener -> lockDrag(listener));

        }

        private void lockDrag(DragStateListener listener) {
            listener.setDragLocked(true);
        }

        @Override
        public void onSwipeMove(int x, int y) {
            getDirectionHandler(dragType).onSwipeMove(x, y);
        }

        // Release does not unlock the listeners; only cancel does.
        @Override
        public void onSwipeRelease(boolean released) {
            getDirectionHandler(dragType).onRelease(released);
        }

        // Undoes onSwipeStart: the effect is cancelled and the listeners are unlocked.
        @Override
        public void onSwipeCancel() {
            getDirectionHandler(dragType).onCancel();

            //依次通知每个滑动监听者
            dragListeners.dispatch(listener -> unlockDrag(listener));
        }

        private void unlockDrag(DragStateListener listener) {
            listener.setDragLocked(false);
        }

        // The chosen direction becomes dragType, which picks the effect for the rest of the
        // gesture.
        @Override
        public void onDirectionSet(SwipeDetector.Direction type) {
            setCurrentDragType(type);
        }
    };
    private SwipeDetector dragDetector;
    /**
     * The LEFT_TO_RIGHT consumer ignores direction and position and answers only whether
     * swipe-back is enabled.
     */
    private boolean canConsumeSwipe(SwipeDetector.Direction direction, int x, int y) {
        return swipeBackEnabled;
    }

    /**
     * The TOP_TO_BOT consumer always refuses.
     */
    private static boolean canConsumeDefault(SwipeDetector.Direction direction, int x, int y) {
        return false;
    }

    private void initialize() {
        // dragType is set before any event can arrive, because every callback looks up an effect
        // with it.
        setCurrentDragType(SwipeDetector.Direction.NONE);

        //设置none方向滑动效果
        directionHandlers.put(SwipeDetector.Direction.NONE, new DefaultEffect(this));
        //设置left_to_right方向滑动效果
        directionHandlers.put(SwipeDetector.Direction.LEFT_TO_RIGHT, new SlideEffect(this));
        //设置top_to_bot方向滑动效果
        directionHandlers.put(SwipeDetector.Direction.TOP_TO_BOT, new SnapshotEffect(this));

        // dragListener is a field initializer, so it already exists when the detector receives it
        // here.
        dragDetector = new SwipeDetector(getContext(), dragListener);

        //设置响应滑动,left_to_right 方向时的处理方式
        consumers.put(SwipeDetector.Direction.LEFT_TO_RIGHT, this::canConsumeSwipe);

        consumers.put(SwipeDetector.Direction.TOP_TO_BOT, SwipeBackLayout::canConsumeDefault);

        // A ViewGroup skips onDraw by default; clearing this flag lets the active effect draw.
        setWillNotDraw(false);

    }

    /**
     * The threshold becomes the detector's edge distance.
     */
    public void setFinishThreshold(int threshold) {
        dragDetector.setEdgeDistance(threshold);
    }
    public void setSwipeBackEnabled(boolean enable) {
        this.swipeBackEnabled = enable;
    }
    public void addTrackedView(View view) {
        childTracker.register(view);
    }
    public void removeTrackedView(View view) {
        childTracker.unregister(view);
    }
    private SlideCallback slideCallback;
    public void setSlideCallback(SlideCallback callback) {
        this.slideCallback = callback;
    }

    private Overlay swipeChecker;


    private View contentContainer;
    /**
     * The default end action finishes the activity; passing null to setSwipeEndAction means
     * finishSwipe runs no end action.
     */
    private SwipeEndCallback swipeEndCallback = () -> finishActivity();
    public void setSwipeEndAction(SwipeEndCallback callback) {
        this.swipeEndCallback = callback;
    }
    /**
     * The context must be an Activity, or the cast throws. The activity finishes with no enter
     * animation (0) and the swipe-back exit animation.
     */
    private void finishActivity() {
        Activity activity = (Activity) getContext();
        activity.finish();
        activity.overridePendingTransition(0, R.anim.anim_none_swipeback);
    }

    /**
     * The threshold becomes the detector's minimum velocity.
     */
    public void setFlingThreshold(int threshold) {
        dragDetector.setMinVelocity(threshold);
    }
    private ListenerRegistry<DragStateListener> dragListeners = new ListenerRegistry<DragStateListener>(false);
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = super.dispatchTouchEvent(event);
        logDebug("dispatchTouchEvent-> result:" + result);
        return result;
    }

    public static void logDebug(String msg) {
        Log.d("SwipeBackLayout", msg);
    }

    /**
     * Both interception and touch handling go to the detector, which answers through dragListener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragDetector.shouldIntercept(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dragDetector.onTouchEvent(event);
    }

    /**
     * A true result means a tracked child should handle the event, so shouldIntercept returns
     * false.
     */
    private boolean isTouchInContent(MotionEvent event) {
        return childTracker.shouldHandle((ViewGroup) contentContainer, event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Throws for every listener, null included.
        throw new RuntimeException("SwipeBackLayout do not support onClick!");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When suppressed, nothing is drawn, not even the NONE effect.
        if (!suppressDraw) {
            getDirectionHandler(dragType).draw(canvas);
        }
    }
    private void setCurrentDragType(SwipeDetector.Direction type) {
        this.dragType = type;
    }

    /**
     * Swiping is turned off first, then the end action and the slide callback run, then the first
     * child is hidden. Last, dragType goes back to NONE, so onDraw uses DefaultEffect. The layout
     * needs at least one child, or getChildAt(0) returns null.
     */
    public void finishSwipe(SwipeDetector.Direction type, boolean shouldFinish) {
        setSwipeBackEnabled(false);
        if(swipeEndCallback != null) {
            swipeEndCallback.onEnd();
        }
        if(slideCallback != null) {
            slideCallback.onSlideEnd(type, shouldFinish);
        }
        getChildAt(0).setVisibility(GONE);
        setCurrentDragType(SwipeDetector.Direction.NONE);
    }

    public void resetDragType() {
        setCurrentDragType(SwipeDetector.Direction.NONE);
    }

    /**
     * Returns null for any direction with no registered effect.
     */
    public SwipeEffect getDirectionHandler(SwipeDetector.Direction type) {
        return directionHandlers.get(type);
    }
}
