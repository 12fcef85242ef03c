/*
 * Drives the title bar on the current user's own profile, wrapping a TitleBarHostView and
 * answering its back, settings and activity-icon clicks. When ShareActivityInfo reports active,
 * the constructor shows its profile icon and logs a show event. Clicking that icon opens a deep
 * link and logs a click event.
 */
package com.uc.vmlite.ui.ugc.userinfo.titlebar;

import android.content.Context;
import android.view.View;

import com.uc.base.router.DeepLink;
import com.uc.base.router.PageType;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.me.settingstrack.SettingsReporter;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;
import com.uc.vmlite.ui.ugc.videodetail.share.ShareActivityInfo;

public class HostTitleBarPresenter extends TitleBarPresenter implements TitleBarHostView.HostTitleBarListener {
    private TitleBarHostView hostView;

    public HostTitleBarPresenter(Context context, UserInfoParams params, Listener listener) {
        super(context, params, listener);
        this.hostView = new TitleBarHostView(context, this);
        // Runs after hostView is created because it loads the icon into that view.
        initAvatar();
    }

    private void initAvatar() {
        if (ShareActivityInfo.getInstance().isActive()) {
            String iconUrl = ShareActivityInfo.getInstance().getProfileIconUrl();
            hostView.loadAvatar(iconUrl);
            reportIconShow();
        }
    }

    @Override
    public View createView() {
        return hostView;
    }

    @Override
    public void onBackClick() {
        listener.onBack();
    }

    @Override
    protected void renderDetail(UGCUserDetail userDetailInfo, String refer) {
        hostView.bindUserDetail(userDetailInfo);
    }

    @Override
    public void onScrolled(int scrollY, int maxY) {
        hostView.updateScrollProgress(scrollY, maxY);
    }

    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
        // Dismisses the language dialog if one was opened.
        if (hostView != null) {
            hostView.hideLanguage();
        }
    }

    @Override
    public void showHint() {
        hostView.showRedTip();
    }

    @Override
    public void onSettingClick() {
        // Passes the current menu-shown flag to the settings page, then resets it to false, so a
        // flag set through setVisible serves one settings opening only.
        NavigationUtils.openSettings(context, dataModel.isMenuShown());
        SettingsReporter.reportProfileSettingsClick();
        dataModel.setMenuShown(false);
        Analytics.getInstance().logEvent("menu", "entry", "settings");
    }

    @Override
    public void onActivityIconClick() {
        String type = ShareActivityInfo.getInstance().getJumpType();
        String url = ShareActivityInfo.getInstance().getJumpUrl();
        String info = ShareActivityInfo.getInstance().getJumpInfo();
        // For webview jumps the jump URL is opened; any other type uses the jump info string as
        // the target.
        String jumpUrl = PageType.webview.tag.equals(type) ? url : info;
        DeepLink.openByType(context, type, jumpUrl, "author_video_list");
        reportIconClick();
    }

    private static void reportIconClick() {
        Analytics.getInstance().logEvent("actProfileIconClick");
    }

    private static void reportIconShow() {
        Analytics.getInstance().logEvent("actProfileIconShow");
    }
}
