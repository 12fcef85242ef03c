/*
 * Hosts two fragment bases in a real FragmentActivity and appends each visibility callback to a
 * list, so the order of calls can be compared as a string. Page checks that
 * VisibilityAwareComponent reports visible and invisible on add, hide, show, the user-visible hint
 * and pause. LazyPage checks that LazyFragment runs loadData once, the first time it is shown, and
 * before its first onVisible.
 */
package com.uc.vmlite.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.vmlite.lazy.LazyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The pages of the app learn when the user starts or stops seeing them. */
@RunWith(RobolectricTestRunner.class)
public class FragmentVisibilityTest {

    /**
     * This is a minimal subclass: its view is an empty FrameLayout and each callback is appended
     * to seen.
     */
    public static class Page extends VisibilityAwareComponent {
        final List<String> seen = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onVisible() {
            seen.add("visible");
        }

        @Override
        public void onInvisible() {
            seen.add("invisible");
        }
    }

    public static class LazyPage extends LazyFragment {
        final List<String> seen = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        protected void loadData() {
            seen.add("load");
        }

        @Override
        protected void onVisible() {
            // super runs before the entry is added, so anything LazyFragment does in onVisible
            // comes earlier in seen.
            super.onVisible();
            seen.add("visible");
        }

        @Override
        protected void onHidden() {
            super.onHidden();
            seen.add("hidden");
        }
    }

    /**
     * setup takes the activity through create, start and resume, so a fragment committed to it
     * reaches the resumed state at once.
     */
    private static ActivityController<FragmentActivity> host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @Test
    public void visibilityFollowsResumeHideAndThePagerHint() {
        ActivityController<FragmentActivity> controller = host();
        Page page = new Page();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        // Adding the page to a resumed activity with commitNow resumes it, and it reports visible
        // once.
        assertEquals("[visible]", page.seen.toString());

        controller.get().getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        page.setUserVisibleHint(false);
        controller.get().getSupportFragmentManager().beginTransaction().show(page).commitNow();
        // Hiding, clearing the hint and showing each add invisible, so show does not bring the
        // page back while the hint is false, and repeated calls are not collapsed into one.
        assertEquals("[visible, invisible, invisible, invisible]", page.seen.toString());

        // Restoring the hint makes the page visible again, and pausing the activity then reports
        // invisible.
        page.setUserVisibleHint(true);
        controller.pause();
        assertEquals("[visible, invisible, invisible, invisible, visible, invisible]", page.seen.toString());
    }

    @Test
    public void lazyPageLoadsOnceWhenFirstShown() {
        ActivityController<FragmentActivity> controller = host();
        LazyPage page = new LazyPage();
        // The hint is cleared before the add, so the page starts out not shown.
        page.setUserVisibleHint(false);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        // Any work posted to the main looper is run here, and the list still stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", page.seen.toString());

        // The first show gives load and then visible, while the later hide and show give hidden
        // and visible with no second load.
        page.setUserVisibleHint(true);
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        assertEquals("[load, visible, hidden, visible]", page.seen.toString());

        // A pause while the page is shown counts as hidden.
        controller.pause();
        assertEquals("[load, visible, hidden, visible, hidden]", page.seen.toString());
    }
}
