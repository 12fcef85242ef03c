/*
 * Lays out a row of TabItem views that share the spare width equally and keeps one of them marked
 * selected. Callers get a NavigationBuilder from builder(), add tabs, optionally set the listener
 * and starting index, then call build. build adds the tabs as children, gives each a click handler
 * and reports the starting tab. The tab list, current index and listener are fields of the outer
 * layout, so every builder returned by builder() appends to the same list.
 */
package com.uc.vmlite.widgets.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar of TabItem views. Tabs are collected through the builder that builder() returns
 * and become child views only when its build runs.
 */
public class BottomNavigationLayout extends LinearLayout {

    /**
     * Shared by every builder; a tab's position in this list is the position reported to the
     * listener.
     */
    private List<TabItem> tabs = new ArrayList<>();
    /**
     * Only set through setSelectedIndex; tab clicks do not change it.
     */
    private int currentIndex = 0;
    private OnTabSelectedListener selectListener;

    public BottomNavigationLayout(Context context) {
        super(context);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks the tab at i selected and every other tab unselected, so an index outside the list
     * leaves all tabs unselected. The listener is not told.
     */
    public void setCurrentItem(int i) {
        for (int idx = 0; idx < tabs.size(); idx++) {
            TabItem tabItem = tabs.get(idx);
            if (idx == i) {
                tabItem.setTabItemSelected(true);
            } else {
                tabItem.setTabItemSelected(false);
            }
        }
    }

    public NavigationBuilder builder() {
        return new BottomNavigationBuilder();
    }

    /**
     * Sets the plain View selected state of the current tab, then reports its index and tag. With
     * no tabs added, tabs.get throws IndexOutOfBoundsException.
     */
    private void notifySelected() {
        tabs.get(currentIndex).setSelected(true);
        if (selectListener != null) {
            selectListener.onTabSelected(currentIndex, tabs.get(currentIndex).getTag());
        }
    }

    class BottomNavigationBuilder implements NavigationBuilder {

        @Override
        public NavigationBuilder addTab(TabItem tabItem) {
            tabs.add(tabItem);
            return this;
        }


        @Override
        public NavigationBuilder build() {
            // One params object is shared by all tabs. Weight 1 splits the leftover width evenly,
            // so four tabs each get a quarter of it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            params.gravity = Gravity.CENTER;

            for (TabItem item : tabs) {
                item.setLayoutParams(params);
                BottomNavigationLayout.this.addView(item, params);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int idx = 0; idx < tabs.size(); idx++) {
                            TabItem tabItem = tabs.get(idx);
                            // Matches the clicked view by identity, so the index given to the
                            // listener is its position in tabs.
                            if (tabs.get(idx) == v) {
                                tabItem.setTabItemSelected(true);
                                if (selectListener != null) {
                                    selectListener.onTabSelected(idx, v.getTag());
                                }
                            } else {
                                tabItem.setTabItemSelected(false);
                            }
                        }
                    }
                });

            }

            // Runs after all tabs are added, so setSelectedIndex must be called before build to
            // affect the initial tab.
            notifySelected();
            return this;
        }

        @Override
        public NavigationBuilder setOnTabSelectedListener(OnTabSelectedListener selectListener) {
            BottomNavigationLayout.this.selectListener = selectListener;
            return this;
        }

        @Override
        public NavigationBuilder setSelectedIndex(int i) {
            // Indices not yet in the list are ignored, so it must come after addTab. With three
            // tabs added, setSelectedIndex(3) keeps the old index.
            if (i < BottomNavigationLayout.this.tabs.size()) {
                BottomNavigationLayout.this.currentIndex = i;
            }
            return this;
        }
    }
}
