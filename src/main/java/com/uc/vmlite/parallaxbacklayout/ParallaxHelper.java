package com.uc.vmlite.parallaxbacklayout;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.uc.vmlite.parallaxbacklayout.widget.ParallaxBackLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered for the activity lifecycle: it wraps the page of every activity marked @ParallaxBack,
 * except the classes added with addBesidesActivity, in a ParallaxBackLayout, and keeps the open
 * activities in order so a swiped page can show the one below it.
 */
public class ParallaxHelper implements Application.ActivityLifecycleCallbacks {

    private static final ParallaxHelper INSTANCE = new ParallaxHelper();

    private final List<Activity> activities = new ArrayList<>();
    private final Set<Class<? extends Activity>> besides = new HashSet<>();

    public static ParallaxHelper getInstance() {
        return INSTANCE;
    }

    /** Activities of this class keep their page as it is, with no swipe back. */
    public void addBesidesActivity(Class<? extends Activity> activityClass) {
        besides.add(activityClass);
    }

    /** The layout wrapping the activity's page, or null when it has none. */
    public static ParallaxBackLayout getParallaxBackLayout(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        android.view.View child = ((android.view.ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        return child instanceof ParallaxBackLayout ? (ParallaxBackLayout) child : null;
    }

    /** Turns the swipe off for this activity. */
    public static void disableParallaxBack(Activity activity) {
        ParallaxBackLayout layout = getParallaxBackLayout(activity);
        if (layout != null) {
            layout.setEnableGesture(false);
        }
    }

    /** The activity opened before this one, which its swipe uncovers. */
    public Activity getPreviousActivity(Activity activity) {
        int index = activities.indexOf(activity);
        return index > 0 ? activities.get(index - 1) : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        if (activity.getClass().isAnnotationPresent(ParallaxBack.class) && !besides.contains(activity.getClass())) {
            new ParallaxBackLayout(activity).attachTo(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
