/*
 * Backs the topic pager with a fixed list of topic fragments, one per page. Tabs show text only,
 * and each title is the string resource returned by the fragment's getPageType.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.uc.vmlite.utils.Logger;
import com.uc.vmlite.widgets.PagerSlidingTab;
import com.ucweb.elverix.feed.TabItem2;

import java.lang.reflect.Field;
import java.util.List;

public class TopicPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTab.TabProvider {

    private List<BaseTopicFragment> fragments;

    public TopicPagerAdapter(FragmentManager fm, List<BaseTopicFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // Give the fragment's arguments bundle the fragment class loader
        try {
            Field field = Fragment.class.getDeclaredField("mArguments");
            field.setAccessible(true);
            Bundle args = (Bundle) field.get(object);
            if (args != null) {
                args.setClassLoader(Fragment.class.getClassLoader());
            }
        } catch (Exception e) {
            Logger.error(this, "instantiateItem error", e, new Object[0]);
        }
        return object;
    }

    @Override
    public PagerSlidingTab.TabStyle getTabStyle() {
        return PagerSlidingTab.TabStyle.TEXT;
    }

    @Override
    public TabItem2 getTabItem(int position) {
        return null;
    }

    @Override
    public int getTabTitleRes(int position) {
        return fragments.get(position).getPageType();
    }

    @Override
    public String getTabTitle(int position) {
        return null;
    }
}
