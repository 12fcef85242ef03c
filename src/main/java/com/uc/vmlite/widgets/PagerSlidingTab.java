/*
 * setViewPager registers the strip as the pager's page listener and calls refresh, which builds
 * one weighted TextView per adapter page inside a horizontal LinearLayout. Pager callbacks then
 * feed two separate states: currentPosition and currentPositionOffset, which place the indicator
 * during a scroll, and selectedPosition, which picks the tab text colours. Each callback is passed
 * on to the optional delegate listener after the strip has updated itself. onDraw paints the
 * dividers and the indicator from the tabs' laid-out bounds.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.ucweb.elverix.feed.TabItem2;

/**
 * Tab strip over a ViewPager: one text tab per page, titled by the pager adapter, with an indicator
 * under the selected tab that follows the pager while it scrolls. TEXT tabs underline the whole
 * title; POINT_TEXT tabs mark it with a short rounded bar. A tap selects the page and is reported
 * to the OnTabClickListener, a second tap on the same tab within DOUBLE_CLICK_MS as a double click.
 */
public class PagerSlidingTab extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Longest gap, in ms, between two taps on one tab for the second to count as a double click.
     */
    private static final long DOUBLE_CLICK_MS = 300;

    public enum TabStyle {TEXT, POINT_TEXT}

    public enum TabType {TEXT, POINT_TEXT}

    /**
     * styleOf maps TabType and PageType onto TabStyle by constant name, so all three enums must
     * keep the same names.
     */
    public enum PageType {TEXT, POINT_TEXT}

    /**
     * Implemented by the pager adapter. Adapters answer under the names they know; unanswered
     * questions fall back to the adapter's page titles and the TEXT style.
     */
    public interface TabProvider {
        /**
         * Null means the adapter does not answer; styleOf then asks getTabType, then getPageType.
         */
        default TabStyle getTabStyle() {
            return null;
        }

        default TabType getTabType() {
            return null;
        }

        default PageType getPageType() {
            return null;
        }

        /** The tab's title, or null to use getTabTitleRes. */
        default String getTabTitle(int position) {
            return null;
        }

        /** The title's string resource, or 0 to use the adapter's page title. */
        default int getTabTitleRes(int position) {
            // Chains to getPageTitleResId, so an adapter that overrides only that method still
            // supplies the title.
            return getPageTitleResId(position);
        }

        default int getPageTitleResId(int position) {
            return 0;
        }

        /** An icon shown before the title, or -1 for none. */
        default int getPageIconResId(int position) {
            // addTab only uses values above 0, so 0 also means no icon.
            return -1;
        }

        default TabItem2 getTabItem(int position) {
            return getFeedItem(position);
        }

        default TabItem2 getFeedItem(int position) {
            return null;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(View view, int position);

        /**
         * Empty defaults let a listener handle only plain taps.
         */
        default void onTabDoubleClick(View view, int position) {
        }

        default void onTabLongClick(View view, int position) {
        }
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabClickListener tabClickListener;
    private TabStyle tabStyle = TabStyle.TEXT;

    /**
     * Page and scroll fraction the indicator is drawn at; they follow onPageScrolled, so mid-swipe
     * they can differ from selectedPosition.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * Tab shown in the selected text colour; set by onPageSelected, selectTab and setViewPager.
     */
    private int selectedPosition;
    private long lastClickTime;
    /**
     * -1 means no tap is waiting for a second one.
     */
    private int lastClickPosition = -1;

    private int indicatorHeight;
    private int indicatorCornerRadius;
    private int pointWidth;
    private int dividerWidth;
    private int dividerPadding;
    private int tabPadding;
    private int textSize;
    private int textColor;
    private int selectedTextColor;

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the container to at least the strip's width, so with few tabs
        // the weights share the spare space.
        setFillViewport(true);
        // Makes sure onDraw runs, since the indicator and dividers are painted by this view and
        // not by a child.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTab);
        indicatorPaint.setColor(a.getColor(R.styleable.PagerSlidingTab_pst_indicatorColor, 0xFFFFD500));
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTab_pst_indicatorHeight, (int) (3 * density));
        dividerPaint.setColor(a.getColor(R.styleable.PagerSlidingTab_pst_dividerColor, 0x1A000000));
        dividerWidth = a.getDimensionPixelSize(R.styleable.PagerSlidingTab_pst_dividerWidth, 0);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTab_pst_dividerPadding, (int) (12 * density));
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTab_pst_tabPaddingLeftRight, (int) (12 * density));
        textSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTab_pst_textSize, (int) (14 * density));
        textColor = a.getColor(R.styleable.PagerSlidingTab_pst_textColor, 0xFF999999);
        selectedTextColor = a.getColor(R.styleable.PagerSlidingTab_pst_selectedTextColor, 0xFF222222);
        a.recycle();
        // The POINT_TEXT bar width is fixed at 16 dp and is not read from attributes.
        pointWidth = (int) (16 * density);
    }

    public void setViewPager(ViewPager pager, int position) {
        this.pager = pager;
        // Removing first keeps the strip from being registered twice when setViewPager is called
        // again with the same pager.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        currentPosition = position;
        selectedPosition = position;
        currentPositionOffset = 0;
        // The pager must already have its adapter, or refresh leaves the strip empty.
        refresh();
    }

    public void setupWithViewPager(ViewPager pager, int position) {
        setViewPager(pager, position);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /** Rebuilds the tabs from the adapter, for example after the titles changed language. */
    public void refresh() {
        // Tabs are cleared before the adapter check, so a pager without an adapter shows no tabs.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        TabProvider provider = adapter instanceof TabProvider ? (TabProvider) adapter : null;
        // Adapters that do not implement TabProvider get the TEXT style, no icons and their own
        // page titles.
        tabStyle = provider == null ? TabStyle.TEXT : styleOf(provider);
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, titleOf(adapter, provider, i), provider == null ? -1 : provider.getPageIconResId(i));
        }
        updateTabColors();
        invalidate();
    }

    /**
     * The first non-null answer wins: getTabStyle, then getTabType, then getPageType, and TEXT if
     * none; for example a TabType of POINT_TEXT gives TabStyle.POINT_TEXT.
     */
    private static TabStyle styleOf(TabProvider provider) {
        if (provider.getTabStyle() != null) {
            return provider.getTabStyle();
        } else if (provider.getTabType() != null) {
            return TabStyle.valueOf(provider.getTabType().name());
        } else if (provider.getPageType() != null) {
            return TabStyle.valueOf(provider.getPageType().name());
        }
        return TabStyle.TEXT;
    }

    /**
     * Title order: getTabTitle, then the string of getTabTitleRes when it is above 0, then the
     * adapter's page title, and an empty string when that is null too.
     */
    private CharSequence titleOf(PagerAdapter adapter, TabProvider provider, int position) {
        if (provider != null) {
            String title = provider.getTabTitle(position);
            if (title != null) {
                return title;
            }
            int res = provider.getTabTitleRes(position);
            if (res > 0) {
                return getContext().getString(res);
            }
        }
        CharSequence title = adapter.getPageTitle(position);
        return title == null ? "" : title;
    }

    private void addTab(final int position, CharSequence title, int iconRes) {
        final TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        if (iconRes > 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(v, position);
            }
        });
        tab.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (tabClickListener != null) {
                    tabClickListener.onTabLongClick(v, position);
                }
                // Returning true consumes the long press so no click follows it; with no listener
                // the press falls through to the normal click.
                return tabClickListener != null;
            }
        });
        // Width wraps the text, and weight 1 splits any extra room evenly among the tabs.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    private void onTabClicked(View tab, int position) {
        long now = System.currentTimeMillis();
        // Example: taps on tab 2 at 1000 ms and 1200 ms are 200 ms apart, so the second is a
        // double click; lastClickPosition then becomes -1, so a third tap at 1350 ms counts as a
        // single tap.
        boolean doubleClick = position == lastClickPosition && now - lastClickTime < DOUBLE_CLICK_MS;
        lastClickPosition = doubleClick ? -1 : position;
        lastClickTime = now;
        // The listener hears of the tap before the page changes, so it can still tell whether the
        // tapped tab was the selected one.
        if (tabClickListener != null) {
            if (doubleClick) {
                tabClickListener.onTabDoubleClick(tab, position);
            } else {
                tabClickListener.onTabClick(tab, position);
            }
        }
        if (pager != null) {
            // When the page changes, the pager's onPageSelected callback updates selectedPosition
            // and the tab colours; tapping the current tab leaves them as they are.
            pager.setCurrentItem(position);
        }
    }

    /** Selects the tab and its page; with smooth false both jump there without animation. */
    public void selectTab(int position, boolean smooth) {
        // The pager is only moved when it is on another page; moving it also calls onPageSelected,
        // which sets the same selection.
        if (pager != null && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, smooth);
        }
        selectedPosition = position;
        // When smooth, currentPosition and the offset are left to onPageScrolled, so the indicator
        // slides; otherwise it jumps now.
        if (!smooth) {
            currentPosition = position;
            currentPositionOffset = 0;
        }
        updateTabColors();
        invalidate();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setIndicatorColor(int color, int cornerRadiusPx) {
        indicatorPaint.setColor(color);
        this.indicatorCornerRadius = cornerRadiusPx;
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setPadding(paddingPx, 0, paddingPx, 0);
        }
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setDividerWidth(int widthPx) {
        this.dividerWidth = widthPx;
        invalidate();
    }

    public void setDividerPadding(int paddingPx) {
        this.dividerPadding = paddingPx;
        invalidate();
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            tab.setSelected(i == selectedPosition);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Nothing to draw without tabs, and currentPosition can point past the last tab once
        // refresh has built fewer tabs.
        if (count == 0 || currentPosition >= count) {
            return;
        }
        int height = getHeight();
        if (dividerWidth > 0) {
            for (int i = 0; i < count - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                // A divider sits on the right edge of each tab but the last, inset by
                // dividerPadding at top and bottom.
                canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth,
                        height - dividerPadding, dividerPaint);
            }
        }
        // Between two tabs the indicator slides in proportion to the pager's scroll offset.
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Example: tab 1 spans 100 to 200 and tab 2 spans 200 to 320, so at offset 0.5 the
            // indicator spans 150 to 260.
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        if (tabStyle == TabStyle.POINT_TEXT) {
            // POINT_TEXT keeps only the centre: at density 2 the bar is 32 px wide, so a centre of
            // 205 gives 189 to 221.
            float center = (left + right) / 2;
            left = center - pointWidth / 2f;
            right = center + pointWidth / 2f;
        } else {
            // TEXT trims the tab's side padding so the bar runs under the title area.
            left += tabPadding;
            right -= tabPadding;
        }
        // The indicator sits on the bottom edge of the strip, indicatorHeight tall.
        indicatorRect.set(left, height - indicatorHeight, right, height);
        canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentPositionOffset = positionOffset;
        if (position < tabsContainer.getChildCount()) {
            View tab = tabsContainer.getChildAt(position);
            // Centres the current tab's midpoint shifted by offset times its width: tab left 300,
            // width 100, offset 0.5 and strip width 400 give a scroll of 200; smoothScrollTo keeps
            // it within the scroll range.
            smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 2 + tab.getWidth() / 2, 0);
        }
        invalidate();
        if (delegatePageListener != null) {
            delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only the colours change here; the indicator keeps following onPageScrolled until the
        // scroll ends.
        selectedPosition = position;
        updateTabColors();
        if (delegatePageListener != null) {
            delegatePageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // On idle the indicator snaps to the pager's current page with no offset, so it ends
        // exactly under the selected tab.
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            currentPosition = pager.getCurrentItem();
            currentPositionOffset = 0;
            invalidate();
        }
        if (delegatePageListener != null) {
            delegatePageListener.onPageScrollStateChanged(state);
        }
    }
}
