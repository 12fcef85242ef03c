/*
 * Answers whether a touch lands on one of a set of views, held through weak references so tracking
 * does not keep them alive. The list is filled lazily by walking the decor view on the first
 * shouldHandle call, and afterwards changes only through register and unregister. shouldHandle
 * scans in order and returns true on the first view whose screen bounds contain the raw touch
 * point and that allows a swipe.
 */
package com.uc.vmlite.widgets.swipeback.detector;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TouchTargetFinder {

    private boolean initialized = false;
    /**
     * Entries whose views were collected keep a null referent; unregister(null) removes them
     * because their get() then equals null.
     */
    private List<WeakReference<View>> views = new ArrayList<>();

    public boolean shouldHandle(ViewGroup decorView, MotionEvent event) {
        //开始找所有的View
        if (!initialized) {
            // The walk runs once; views attached later join only through register.
            collectViews(decorView);
            initialized = true;
        }

        for (WeakReference<View> reference : views) {
            View view = reference.get();

            if (containsTouch(view, event) && allowsSwipe(view)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any non-RecyclerView passes; a RecyclerView passes only while it can still scroll
     * horizontally in at least one direction.
     */
    private boolean allowsSwipe(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            return recyclerView.canScrollHorizontally(-1) ||
                    recyclerView.canScrollHorizontally(1);
        }
        return true;
    }

    /**
     * Depth-first over every descendant, keeping those isExcluded accepts; each group is
     * considered before its children.
     */
    private void collectViews(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            if (isExcluded(view)) {
                views.add(new WeakReference<>(view));
            }

            if (view instanceof ViewGroup) {
                collectViews((ViewGroup) view);
            }
        }
    }

    private boolean isExcluded(View view) {
        return false;
    }

    private boolean containsTouch(View view, MotionEvent event) {
        // Cleared weak references arrive here as null and never match.
        if (view == null) return false;
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int x = locations[0];
        int y = locations[1];
        int width = view.getWidth();
        int height = view.getHeight();

        // Inclusive on all four edges, in screen coordinates to match getRawX and getRawY: a view
        // at x 100 with width 200 matches raw x 100 through 300.
        return event.getRawX() >= x &&
                event.getRawX() <= x + width &&
                event.getRawY() >= y &&
                event.getRawY() <= y + height;
    }

    public void register(View view) {
        // Deduplicates by identity, so registering a view twice keeps one entry.
        for (WeakReference<View> item : views) {
            if (item.get() == view) {
                return;
            }
        }

        views.add(new WeakReference<>(view));
    }

    public void unregister(View view) {
        Iterator<WeakReference<View>> iterator = views.iterator();
        while (iterator.hasNext()) {
            // Removes every matching entry, not just the first.
            if (iterator.next().get() == view) {
                iterator.remove();
            }
        }
    }

}
