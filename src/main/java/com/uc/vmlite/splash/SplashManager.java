/*
 * Singleton that loads the splash configuration through OperateManager, decides whether it may be
 * shown and records each show. loadSplash stores the item, resets the show count kept in AppConfig
 * when the item or the day changes, and then notifies the listener. setListener replays that
 * decision once data has arrived, so a listener attached before or after loading gets the result.
 * The getters return empty values until an item is loaded.
 */
package com.uc.vmlite.splash;

import android.text.TextUtils;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.operate.OperateCallback;
import com.uc.vmlite.operate.OperateManager;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SplashManager {

    private boolean dataReady;
    private SplashInfo splash;
    private Listener listener;

    private SplashManager() {
    }

    /**
     * 只请求，无回调
     */
    public void requestSplash() {
        OperateManager.getInstance().loadResource("splash", null);
    }

    /**
     * 回调获取数据，处理数据
     */
    public void loadSplash() {
        OperateManager.getInstance().loadResource("splash", new OperateCallback<SplashInfo>() {
            @Override
            public void onResult(int status, SplashInfo data) {
                // dataReady is set even when no item came back, so a later setListener still gets
                // onSkip.
                if (data != null) {
                    splash = data;
                    refreshShowState();
                }
                dataReady = true;
                notifyShow();
            }
        });
    }

    public void preloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoaderManager.getInstance().loadImageDirect(url, ImageLoaderManager.createDefaultOptions(), null);
    }

    private void refreshShowState() {
        if (splash == null) {
            return;
        }

        String confSplashId = AppConfig.getConfig("splash_id");
        // A new sub_item_id starts a fresh count dated today. The same id keeps its count only on
        // the day it was recorded, so the limit applies per day.
        if (!splash.subItemId.equals(confSplashId)) {   //如果最新下发的splashid不等于本地的，则需要重置本地展示记录
            AppConfig.setConfig("splash_id", splash.subItemId);
            AppConfig.setConfigInt("splash_show_times", 0);
            AppConfig.setConfig("splash_show_date", formatToday());
        } else {    //否则，则不需要重置，而看记录中的展示日期是否是今天，不是的话就需要重置
            String showDate = AppConfig.getConfig("splash_show_date");
            String today = formatToday();
            if (!today.equals(showDate)) {
                AppConfig.setConfigInt("splash_show_times", 0);
                AppConfig.setConfig("splash_show_date", today);
            }
        }
    }

    private static class Holder {
        private static SplashManager instance = new SplashManager();
    }

    public static SplashManager getInstance() {
        return Holder.instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        if (dataReady) {
            notifyShow();
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    private void notifyShow() {
        if (splash != null) {
            int showTimes = AppConfig.getConfigInt("splash_show_times");
            LogUtils.Logger.log("Splash", "notifyShowSplash --- " + showTimes + " +++ " + splash.maxShow);
            // Shows while the stored count is below maxShow: with maxShow 3, counts 0 to 2 give
            // onShow and 3 gives onSkip. With no item or no listener nothing is shown, and onSkip
            // also needs a listener.
            if (showTimes < splash.maxShow && listener != null) {
                listener.onShow();
                return;
            }
        }

        if (listener != null) {
            listener.onSkip();
        }
    }

    public String getPoster() {
        return splash == null ? "" : splash.poster;
    }

    public long getDuration() {
        return splash == null ? 0 : splash.duration;
    }

    public String getType() {
        return splash == null ? "" : splash.type;
    }

    public String getUrl() {
        return splash == null ? "" : splash.url;
    }

    /**
     * Meant to run once per display; notifyShow compares this incremented count with maxShow.
     */
    public void recordShow() {
        AppConfig.setConfigInt("splash_show_times", AppConfig.getConfigInt("splash_show_times") + 1);
        Analytics.getInstance().logEvent("splash", "action", "splash_show"
                , "id", splash.subItemId
        );
    }

    public void recordClick(String position) {
        Analytics.getInstance().logEvent("splash", "action", "splash_click"
                , "id", splash.subItemId
                , "pos", position
        );
    }

    public interface Listener {
        void onShow();

        void onSkip();
    }

    /**
     * Day key as eight digits, year then month then day, in the device's default time zone.
     */
    private String formatToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
    }
}
