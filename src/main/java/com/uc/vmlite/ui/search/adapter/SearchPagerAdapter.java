/*
 * Turns a fixed list of search pages, each of which is itself a View, into ViewPager pages whose
 * tab titles come from the pages. The page view also serves as the key object, which is why
 * isViewFromObject compares by identity.
 */
package com.uc.vmlite.ui.search.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ucweb.elverix.feed.TabItem2;
import com.uc.vmlite.ui.search.SearchTab;
import com.uc.vmlite.widgets.PagerSlidingTab;

import java.util.List;

public class SearchPagerAdapter extends PagerAdapter implements PagerSlidingTab.TabProvider {

    /**
     * This is the list passed to the constructor, stored as given, so position i here is page i
     * for the caller too.
     */
    private List<SearchTab> pages;

    public SearchPagerAdapter(List<SearchTab> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page object is cast to View, so every SearchTab in the list must be a View; it is
        // added here and removed again in destroyItem.
        View view = (View) pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) pages.get(position));
    }

    @Override
    public int getPageIconResId(int position) {
        // Every position gets -1 as its icon id.
        return -1;
    }

    @Override
    public TabItem2 getTabItem(int position) {
        return null;
    }

    @Override
    public PagerSlidingTab.TabType getTabType() {
        return PagerSlidingTab.TabType.POINT_TEXT;
    }

    @Override
    public String getPageTitle(int position) {
        return pages.get(position).getTabTitle();
    }

}
