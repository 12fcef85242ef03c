package com.uc.vmlite.widgets.swipeback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the SwipeBackLayout in an activity's window, so views inside the page can keep their own
 * areas out of the swipe.
 */
public class SwipeBackHelper {

    private static final SwipeBackHelper INSTANCE = new SwipeBackHelper();

    public static SwipeBackHelper getInstance() {
        return INSTANCE;
    }

    /** The activity's SwipeBackLayout, or null when its window has none. */
    public SwipeBackLayout getSwipeBackLayout(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return find(activity.getWindow().getDecorView());
    }

    private static SwipeBackLayout find(View view) {
        if (view instanceof SwipeBackLayout) {
            return (SwipeBackLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeBackLayout found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
