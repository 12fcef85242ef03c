/*
 * Horizontally scrolling strip of bold text tabs, built from string resource ids, that scrolls the
 * selected tab to the horizontal center of the screen. setTabNames stores the ids and refreshTabs
 * rebuilds one inflated tab view per id inside an inner horizontal LinearLayout. That layout is
 * padded by 400dp on each side, so even the first and last tabs can reach the screen center.
 * selectTab restyles the old and new tab, scrolls by the gap between the tab's center and the
 * screen center, and then notifies the TabClickListener. Tab clicks call selectTab directly,
 * finger releases post it through AppContext.post, and both paths set selectMode to 1.
 */
package com.uc.vmlite.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;
import com.elverix.base.app.AppContext;

public class RecordTab extends HorizontalScrollView {
    /**
     * Starts at 0 and is set to 1 by every selection made through a click or a finger release; it
     * can also be set from outside.
     */
    private int selectMode;
    private LinearLayout tabContainer;
    /**
     * Y of the last ACTION_DOWN, compared with the release Y to measure vertical drift.
     */
    private float touchStartY;
    /**
     * True from ACTION_DOWN until a move, a tab click or the release clears it, so on release it
     * still reads true only for a press with no move in between.
     */
    private boolean pressed;

    private int[] tabNames;
    /**
     * Starts at 1, so the second tab counts as current before any selectTab call; updateTabStyle
     * skips it when there are fewer than two tabs.
     */
    private int selectedIndex = 1;
    private int tabCount;
    /**
     * Given in dp here and converted to pixels once in the constructor; from then on it holds
     * pixels.
     */
    private int tabPadding = 7;
    private int normalColor = 0xFFA0A0A0;
    private int selectedColor = 0xFF1D1D1D;
    private TabClickListener clickListener = null;

    public RecordTab(Context context) {
        this(context, null);
    }

    public RecordTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The wide side padding leaves room to scroll the first or last tab to the middle of the
        // screen.
        tabContainer.setPadding(DensityUtils.dpToPx(context, 400), 0, DensityUtils.dpToPx(context, 400), 0);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(params);
        addView(tabContainer);

        // Converts in place, so this must run only once or the padding would be scaled twice.
        tabPadding = DensityUtils.dpToPx(context, tabPadding);
        // Replaces the MATCH_PARENT size set above with WRAP_CONTENT width and a 44dp height.
        updateContainerHeight();
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;

        // Restyles the tabs already built so new colors show at once; tabs added later take
        // normalColor in addTab.
        for (int i = 0; i < tabCount; i++)
            updateTabStyle(i, i == selectedIndex);
    }

    public void setTabNames(int[] strings) {
        this.tabNames = strings;
        refreshTabs();
    }

    public void refreshTabs() {
        tabContainer.removeAllViews();
        // tabCount is reset before the null check, so null names leave an empty strip with a count
        // of 0; selectedIndex is not reset.
        tabCount = 0;

        if (this.tabNames == null) return;
        // Set before the loop because addTab reads tabCount to find the last tab and give it a
        // right margin.
        tabCount = this.tabNames.length;
        for (int i = 0; i < tabCount; i++) {
            addTab(i, this.tabNames[i]);
        }
    }

    // On release, snaps the tab nearest to the screen center into place
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float touchEndY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                touchStartY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no view at selectedIndex, for example with a single tab before any
                // selection, the release only reaches super.
                View selectedView = getTabView(selectedIndex);
                if (selectedView == null)
                    break;
                touchEndY = event.getY();

                // A tap with no move, or a vertical drift over 300 px, just re-centers the current
                // tab instead of stepping to a neighbour.
                if (pressed || Math.abs(touchStartY - touchEndY) > 300) {
                    pressed = false;
                    postSelectTab(selectedIndex);
                    break;
                }

                int selectedWidth = selectedView.getWidth();
                int leftMax = selectedView.getWidth() / 2;
                final int centerScreenX = DensityUtils.getScreenWidth() / 2;
                // Distance from the selected tab's left edge to the screen center; with a 1080 px
                // screen (center 540), a tab at x 500 and width 200 gives distance 40 and leftMax
                // 100.
                int distance = centerScreenX - getScreenX(selectedView);

                int lastIndex = tabContainer.getChildCount() - 1;
                int scrollPosition;

                // The center lies in the left half of the selected tab, as in 40 ≤ 100, so the
                // previous tab is chosen, clamped at index 0.
                if (distance >= 0 && distance <= leftMax) {
                    scrollPosition = selectedIndex - 1;
                    if (scrollPosition < 0)
                        scrollPosition = 0;
                    Log.e("RecordTab", "scrollPosition:" + scrollPosition);
                    postSelectTab(scrollPosition);
                }
                // The center lies in the right half, for example with the tab at x 400 giving 140
                // > 100, so the next tab is chosen unless this is already the last one.
                if (distance > leftMax && distance <= selectedWidth) {
                    scrollPosition = selectedIndex;
                    if (scrollPosition != lastIndex)
                        scrollPosition += 1;
                    Log.e("RecordTab", "scrollPosition2:" + scrollPosition);
                    postSelectTab(scrollPosition);
                }

                if (distance >= 0 && distance <= selectedWidth)
                    break;
                // Otherwise scans left to right and picks the first tab whose right edge lies past
                // the center; if the center is beyond the last tab's right edge, the last tab is
                // picked.
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    View view = getTabView(i);
                    distance = centerScreenX - getScreenX(view);

                    if (((i == lastIndex) && distance > view.getWidth())) {
                        Log.e("RecordTab", "i:" + i);
                        postSelectTab(i);
                        break;
                    }
                    if (distance < view.getWidth()) {
                        Log.e("RecordTab", "i2:" + i);
                        postSelectTab(i);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                pressed = false;
                break;
        }
        // Always passes the event on so HorizontalScrollView keeps its own scrolling and flinging.
        return super.onTouchEvent(event);
    }

    private void postSelectTab(final int position) {
        // Defers the selection so it runs after the current event; selectMode is set at once,
        // before the selection runs.
        AppContext.post(() -> selectTabAnimated(position));
        selectMode = 1;
    }

    private void selectTabAnimated(int position) {
        selectTab(position, true);
    }

    /**
     * Left edge in screen coordinates, the same frame as the screen-width center that both the
     * release math and selectTab use.
     */
    private int getScreenX(View view) {
        int[] positions = new int[2];
        view.getLocationOnScreen(positions);
        return positions[0];
    }

    private void addTab(final int position, int textId) {
        // updateTabStyle casts this view to ConstraintLayout, so tab_item must have a
        // ConstraintLayout root.
        View tabView = View.inflate(getContext(), R.layout.tab_item, null);
        TextView tabName = tabView.findViewById(R.id.tv_tab_name);
        tabName.setText(textId);
        tabName.setGravity(Gravity.CENTER);
        tabName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(getContext(), 14));
        tabName.setTextColor(normalColor);

        tabName.setFocusable(true);
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        tabName.setTypeface(typeface);

        tabView.setOnClickListener(v -> onTabClick(position, v));
        tabView.setOnClickListener(v -> onTabSelect(position, v));

        tabName.setSingleLine();
        LinearLayout.LayoutParams lp_tab = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the first and last tabs get an outer margin; with a single tab only the left margin
        // is set, because position 0 matches first.
        if (position == 0) {
            lp_tab.leftMargin = tabPadding;
        } else if (position == tabCount - 1) {
            lp_tab.rightMargin = tabPadding;
        }

        tabView.setPadding(tabPadding, 0, tabPadding, 0);
        lp_tab.gravity = Gravity.CENTER;
        tabContainer.addView(tabView, position, lp_tab);
    }

    private void onTabClick(int position, View v) {
        selectTab(position, true);
        selectMode = 1;
    }

    /**
     * Clicking the tab that is already selected only clears pressed: there is no scroll and no
     * listener call.
     */
    private void onTabSelect(int position, View v) {
        pressed = false;
        if (position == selectedIndex)
            return;

        selectTab(position, true);
        selectMode = 1;
    }

    /**
     * A position with no child, such as -1 or tabCount, is ignored. Example: with a 1080 px
     * screen, a tab at x 700 and width 100 gives 540 − 700 − 50 = −210, so the strip scrolls by
     * +210 and the tab's center lands on 540.
     */
    public void selectTab(int position, boolean animated) {
        View newTab = tabContainer.getChildAt(position);
        if (newTab == null) return;

        updateTabStyle(selectedIndex, false);
        selectedIndex = position;
        updateTabStyle(position, true);
        int screenWidth = DensityUtils.getScreenWidth();
        int screenCenterX = screenWidth / 2;
        int distance = screenCenterX - getScreenX(newTab) - newTab.getWidth() / 2;
        if (animated)
            smoothScrollBy(-distance, 0);
        else
            scrollBy(-distance, 0);

        // Fires after every selection that finds a child, whether from code, a click or a release,
        // even when the position did not change.
        if (clickListener != null)
            clickListener.onClick(position);
    }

    private View getTabView(int position) {
        return tabContainer.getChildAt(position);
    }


    public interface TabClickListener {
        void onClick(int position);
    }

    public void setTabClickListener(TabClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void updateTabStyle(int position, boolean selected) {
        // Skips positions past the last tab, such as the default index 1 when only one tab exists.
        if ((position + 1) > tabCount)
            return;
        ConstraintLayout l = (ConstraintLayout) tabContainer.getChildAt(position);
        TextView tabName = l.findViewById(R.id.tv_tab_name);
        if (tabName == null)
            return;

        if (selected) {
            tabName.setTextColor(this.selectedColor);
            tabName.getPaint().setFakeBoldText(true);
        } else {
            tabName.setTextColor(this.normalColor);
            tabName.getPaint().setFakeBoldText(false);
        }
    }


    /**
     * Public, so the 44dp height and wrap-content width can be applied again after outside
     * changes.
     */
    public void updateContainerHeight() {
        if (tabContainer != null) {
            LayoutParams layoutParams = (LayoutParams) tabContainer.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = DensityUtils.dpToPx(getContext(), 44);
            tabContainer.setLayoutParams(layoutParams);
        }
    }
}
