package com.ucweb.elverix.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.presenter.PresenterCallbacks;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.feed.FeedCallback;
import com.uc.vmlite.red.RedControl;
import com.uc.vmlite.red.core.MainIconRedUpdater;
import com.uc.vmlite.stat.present.PresentTracker;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relays lifecycle calls to the page presenters. All of them get create and destroy, but only the
 * active ones get start and stop.
 */
public class FeedPresenter extends LifecyclePresenter implements View.OnClickListener, FeedCallback {
    private View.OnClickListener clickListener;
    private MainPageLayout layout;

    /**
     * The value is true for the page whose presenter is currently active.
     */
    private Map<PresenterCallbacks, Boolean> presenterStates = new HashMap<>();

    protected FeedPresenter(MainPageLayout mainPageLayout, Context context){
        layout = mainPageLayout;
    }


    /**
     * True between start and stop, so a page activated mid-session is started at once.
     */
    private boolean resumed = false;
    @Override
    public void onStartImpl() {
        resumed = true;
        for (Map.Entry<PresenterCallbacks, Boolean> entry : presenterStates.entrySet()) {
            if (entry.getValue()) {
                entry.getKey().onStart();
            }
        }

        Analytics.getInstance().logEvent("main_tab", "tab_name", "ugc_video");

        PresentTracker.getInstance().addPresent("MainPagePresenter");
        layout.updateDownloadRedDot();
    }

    /**
     * The tab switch runs before the page presenters receive onCreate.
     */
    @Override
    public void onCreateImpl(Bundle bundle) {
        autoSwitchTab();
        EventBus.getDefault().register(this);
        RedControl.addListener("TYPE_ICON", this::registerTabListener);

        for (Map.Entry<PresenterCallbacks, Boolean> entry : presenterStates.entrySet()) {
            entry.getKey().onCreate(bundle);
        }
    }

    /**
     * On each TYPE_ICON notice, unread counts are routed to the header badge.
     */
    private void registerTabListener(String type, int id){
        RedControl.updateMainIcon(new MainIconRedUpdater.MainIconCallback() {
            @Override
            public void onIconCount(int unreadCount) {
                layout.showUnreadCount(unreadCount);
            }

            @Override
            public void onIconRedChanged(boolean isChanged) {
                layout.refreshMeTabPoint(true);
            }
        }, type, id);
    }

    /**
     * Switches to tab 1 once, when a status red point is pending. It is marked shown first so it
     * does not repeat.
     */
    private void autoSwitchTab() {
        if (WhatsAppHelper.isStatusRedPointNeeded()) {
            WhatsAppHelper.markStatusRedPointShown();
            selectTab(1, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent event){
        if (layout == null) {
            return;
        }

        User user = event.getUser();
        // Message 1 refreshes the avatar and 2 resets it. Other values are ignored.
        if (event.getUserMsg() == 1) {
            layout.updateAvatar(user);
        } else if (event.getUserMsg() == 2) {
            layout.resetAvatar();
        }
    }

    @Override
    public void onDestroyImpl() {
        EventBus.getDefault().unregister(this);
        // Drops the TYPE_ICON listener added in onCreateImpl.
        RedControl.removeListener("TYPE_ICON");

        for (Map.Entry<PresenterCallbacks, Boolean> entry : presenterStates.entrySet()) {
            entry.getKey().onDestroy();
        }

        // Dismisses the language dialog if one was created.
        if (layout != null) {
            layout.dismissLanguageDialog();
        }
    }

    @Override
    public void onStopImpl() {
        resumed = false;
        for (Map.Entry<PresenterCallbacks, Boolean> entry : presenterStates.entrySet()) {
            if (entry.getValue()) {
                entry.getKey().onStop();
            }
        }

        PresentTracker.getInstance().removePresent("MainPagePresenter");
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public String getCurrentScene() {
        return layout.getCurrentScene();
    }

    public void refreshTabPoint(boolean needShow) {
        layout.refreshMeTabPoint(needShow);
    }

    public void selectTab(int position, boolean smooth) {
        layout.selectTab(position, smooth);
    }

    public void setCurrentTab(int currentTab) {
        layout.setCurrentTab(currentTab);
    }

    @Override
    public void onFinished() {}

    @Override
    public void onResult(boolean isCurrent, int relativePosition) {
        reportTabClick(relativePosition);
    }

    /**
     * Registers as inactive. Adding the same presenter again overwrites its state.
     */
    public void addPresenter(PresenterCallbacks presenter) {
        presenterStates.put(presenter, false);
    }

    /**
     * Marks the presenter active and starts it immediately if already started.
     */
    public void addActivePresenter(PresenterCallbacks presenter) {
        presenterStates.put(presenter, true);
        if (resumed) {
            presenter.onStart();
        }
    }

    public void onDrawerOpened() {
        if (layout != null) {
            layout.onDrawerOpened();
        }
    }

    /**
     * Keeps the entry, marked inactive, so it still receives create and destroy.
     */
    public void removePresenter(PresenterCallbacks presenter) {
        presenterStates.put(presenter, false);
        if (resumed) {
            presenter.onStop();
        }
    }

    /**
     * Logs one event per position 0 to 3. Other positions log nothing.
     */
    private void reportTabClick(int position) {
        switch (position) {
            case 0:
                Analytics.getInstance().logEvent("ugc_video", "action", "follow_click_tab", "type", 3);
                break;
            case 1:
                Analytics.getInstance().logEvent("ugc_video", "action", "feed_click_tab", "type", 3);
                break;
            case 2:
                Analytics.getInstance().logEvent("ugc_click_tab", "refer", "", "scene", "UGCVideoStatus", "type", 3);
                break;
            case 3:
                Analytics.getInstance().logEvent("ugc_click_tab", "scene", "UGCVideoImage", "type", 3);
                break;
        }
    }
}
