/*
 * Keeps one lazily created shared instance that reads and writes feed settings. It stores an A/B
 * test channel type and an other-channel-exit flag in AppConfig, and the last tab index in
 * PrefUtils. It also logs tab-leave and A/B test events through Analytics. Every type check reads
 * the stored value through getAbTestType, where -1 means the default channel.
 */
package com.ucweb.elverix.feed;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.utils.PrefUtils;

public class FeedConfig {

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FeedConfig instance;

    public static FeedConfig getInstance() {
        if (instance == null) {
            synchronized (FeedConfig.class) {
                if (instance == null) {
                    instance = new FeedConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the type only while the stored value is -1, so once a type is set, later calls leave
     * it unchanged.
     */
    public void saveChannelAbTest(int type) {
        int abtest = AppConfig.getConfigInt("channel_abtest");
        if (abtest != 0 && abtest == -1) {
            AppConfig.setConfigInt("channel_abtest", type);
        }
    }

    private int getAbTestType() {
        int abtest = AppConfig.getConfigInt("channel_abtest");
        if (abtest == -1) {
            return -1;
        }
        return abtest;
    }

    public void setLastTabIndex(int tab) {
        PrefUtils.commitInt("last_tab_index", tab);
    }

    /**
     * Returns 1 when no index has been committed.
     */
    public int getLastTabIndex() {
        return PrefUtils.getInt("last_tab_index", 1);
    }

    public boolean isChannelDefault() {
        return getAbTestType() == -1;
    }

    public boolean isTypeTwo() {
        return getAbTestType() == 2;
    }

    public boolean isTypeThree() {
        return getAbTestType() == 3;
    }

    public boolean isOtherChannelExit() {
        return AppConfig.getConfigBool("is_other_channel_exit", false);
    }

    public void setOtherChannelExit(boolean exit) {
        AppConfig.setConfigBool("is_other_channel_exit", exit);
    }

    public void reportLeaveTab(String tabName) {
        Analytics.getInstance().logEvent("leave_app_tab", "tab_name", tabName);
    }

    public void reportAbTest() {
        if (isChannelDefault()) {
            return;
        }

        // Logs only when app_open_count is above 1, so a count of 0 or 1 skips the event.
        if (AppConfig.getConfigInt("app_open_count") > 1) {
            Analytics.getInstance().logEvent("channel_abtest", "abtest_type", getAbTestType());
        }
    }
}
