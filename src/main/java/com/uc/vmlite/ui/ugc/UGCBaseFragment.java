/*
 * Base for feed pages that receive UGCVideoEvent messages through the event bus; subclasses give
 * the page name, title and type, and load their own data. It keeps a paused flag: onPause sets it,
 * and onResume and onCreateView clear it. On pause it also cancels the videoPlayer request, if one
 * has been assigned.
 */
package com.uc.vmlite.ui.ugc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.common.eventbus.BaseEventBusFragment;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.ui.ugc.topic.BaseTopicFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class UGCBaseFragment extends BaseEventBusFragment {
    protected int pageIndex = 0;
    protected boolean paused;
    protected double threshold = 0.1f;
    protected BaseRequest videoPlayer;
    protected BaseTopicFragment.ScrollDirectionListener topicCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared on each view creation so a fragment that comes back after onPause() is no longer
        // treated as paused.
        paused = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract String getPageName();

    public abstract String getPageTitle();

    public abstract int getPageType();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCVideoEventMainThread(UGCVideoEvent event) {
    }

    public abstract void loadData();

    /**
     * Holds a single listener, so a later call replaces the earlier one and passing null clears
     * it.
     */
    protected void setTopicCallback(BaseTopicFragment.ScrollDirectionListener callback) {
        topicCallback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Pages that never assign a request skip the cancel step.
        if (videoPlayer != null) {
            videoPlayer.setCancelled(true);
        }
    }
}
