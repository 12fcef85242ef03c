package com.uc.vmlite.red;

import android.view.View;

import com.uc.base.net.JsonCallback;
import com.uc.base.net.model.UnReadResponse;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.red.core.MainIconRedUpdater;
import com.uc.vmlite.red.core.RedPrefs;
import com.uc.vmlite.redpoint.RedPointLog;
import com.uc.vmlite.redpoint.RedPointStats;
import com.uc.vmlite.ui.me.notice.api.NoticeApi;
import com.uc.vmlite.widgets.RedView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Red point control. The unread counts live in RedPrefs ("sp_im_num", "sp_notice_num"). Each
 * change is sent to the registered listeners: "TYPE_ICON" gets the total for the main icon and
 * "TYPE_NOTIFICATION" gets the notice count for the drawer.
 */
public class RedControl {

    public interface RedListener {
        void onRedChanged(String mod, int count);
    }

    static final String KEY_IM_NUM = "sp_im_num";
    static final String KEY_NOTICE_NUM = "sp_notice_num";
    static final String KEY_NOTICE_CHANGED = "sp_notice_changed";

    private static final Map<String, RedListener> listeners = new ConcurrentHashMap<>();

    public static void initLogSwitch() {
        RedPointLog.setEnabled(AppConfig.debugMode);
    }

    /**
     * One listener per type; a later one replaces the earlier.
     */
    public static void addListener(String type, RedListener listener) {
        if (listener != null) {
            listeners.put(type, listener);
        }
    }

    public static void removeListener(String type) {
        listeners.remove(type);
    }

    /**
     * Asks the server for the unread notice counts and publishes their sum. The two numbers only
     * say who asked, for the log. Logged-out users have no notices.
     */
    public static void refreshBadge(final int from, final int type) {
        RedPointLog.info("refreshBadge from:" + from + " type:" + type);
        if (!LoginHelper.isLoggedIn()) {
            return;
        }
        NoticeApi.fetchUnreadCount(new JsonCallback<UnReadResponse>() {
            @Override
            public void onSuccess(UnReadResponse response) {
                if (response == null || response.getStatus() != 1 || response.getData() == null) {
                    return;
                }
                int count = 0;
                for (Integer value : response.getData().values()) {
                    count += value == null ? 0 : value;
                }
                setNoticeCount(count);
            }

            @Override
            public void onError(Exception e) {
                RedPointLog.error("refreshBadge failed: " + e);
            }
        });
    }

    static void setNoticeCount(int count) {
        RedPrefs prefs = RedPrefs.getInstance();
        if (count > prefs.getInt(KEY_NOTICE_NUM)) {
            prefs.putBoolean(KEY_NOTICE_CHANGED, true);
        }
        prefs.putInt(KEY_NOTICE_NUM, count);
        notifyChanged();
    }

    /**
     * Called when one notice group is read: its unread count leaves the total.
     */
    public static void resetUnReadNotice(int count) {
        RedPrefs prefs = RedPrefs.getInstance();
        prefs.putInt(KEY_NOTICE_NUM, Math.max(0, prefs.getInt(KEY_NOTICE_NUM) - count));
        notifyChanged();
    }

    private static void notifyChanged() {
        RedPrefs prefs = RedPrefs.getInstance();
        int notices = prefs.getInt(KEY_NOTICE_NUM);
        int total = notices + prefs.getInt(KEY_IM_NUM);
        RedPointLog.info("red changed, notice:" + notices + " total:" + total);
        RedListener icon = listeners.get("TYPE_ICON");
        if (icon != null) {
            icon.onRedChanged("TYPE_ICON", total);
        }
        RedListener notice = listeners.get("TYPE_NOTIFICATION");
        if (notice != null) {
            notice.onRedChanged("TYPE_NOTIFICATION", notices);
        }
    }

    public static void updateMainIcon(MainIconRedUpdater.MainIconCallback callback, String type, int count) {
        RedPointLog.info("updateMainIcon " + type + ":" + count);
        MainIconRedUpdater.update(callback, count);
    }

    public static void initDrawerRed(RedView redView) {
        updateNoticeCount(redView, "TYPE_NOTIFICATION", RedPrefs.getInstance().getInt(KEY_NOTICE_NUM));
    }

    public static void updateNoticeCount(RedView redView, String mod, int count) {
        if (redView == null) {
            return;
        }
        // RedView hides itself for "0".
        redView.setRedCount(count > 99 ? "99+" : String.valueOf(Math.max(0, count)));
        redView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public static void clickMainIcon(int count) {
        RedPointStats.reportRedCount(String.valueOf(count));
        clearNoticeChange();
    }

    public static void clearNoticeChange() {
        RedPrefs.getInstance().putBoolean(KEY_NOTICE_CHANGED, false);
    }
}
