/*
 * Each override feeds a Facebook value into the Instagram screen's flow: the start page, the host,
 * the JavaScript bridge name and script, the stats channel and source, the login cookie and the
 * event posted when the login changes. HOME_URL is package-visible, so FbStatusPresenter's loader
 * opens the same start page.
 */
package com.uc.vmlite.ui.ugc.status.facebook;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.event.BaseEvent;
import com.uc.vmlite.entity.event.FbStatusLoginChangedEvent;
import com.uc.vmlite.ui.ugc.status.StatusScripts;
import com.uc.vmlite.ui.ugc.status.instagram.InsStatusActivity;

/**
 * The Facebook status saver: the Instagram screen's WebView, bridge and saving, on the Facebook
 * site with its own script, stats and login event. The c_user cookie counts as logged in.
 */
public class FbStatusActivity extends InsStatusActivity {

    static final String HOME_URL = "https://m.facebook.com/";

    @Override
    protected int getTitleRes() {
        return R.string.facebook_status;
    }

    @Override
    protected String getSiteUrl() {
        return HOME_URL;
    }

    @Override
    protected String getSiteHost() {
        return "facebook.com";
    }

    @Override
    protected String getBridgeName() {
        return "FacebookDownloader";
    }

    @Override
    protected String getScript() {
        return StatusScripts.getFbScript();
    }

    @Override
    protected String getChannel() {
        return "fb_status";
    }

    @Override
    protected int getSource() {
        return 2;
    }

    @Override
    protected String getLoginCookie() {
        return "c_user=";
    }

    @Override
    protected BaseEvent createLoginChangedEvent() {
        return new FbStatusLoginChangedEvent();
    }

    @Override
    protected void logLogin(boolean isBefore) {
        // All the logging goes through FbStatusStats, where every event carries the name
        // fb_status.
        FbStatusStats.logLogin(isBefore);
    }

    @Override
    protected void logScene() {
        // The scene is logged under this screen's channel name.
        FbStatusStats.logScene(getChannel());
    }

    @Override
    protected void logLogout(boolean isAfter) {
        FbStatusStats.logLogout(isAfter);
    }
}
