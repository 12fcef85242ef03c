/*
 * Static entry point for the player side; it keeps the current video id and forwards events to
 * PreloadManager, SpeedTracker and PreloadStatistics. setCurrentVid must come before
 * enqueuePreload, which looks for that id in the data source.
 */
package com.uc.vmlite.mediaplayer.preload;

import com.uc.vmlite.ui.ugc.UGCPair;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;
import com.uc.vmlite.utils.StringUtils;

import java.util.List;

public class PreloadFacade {
    private static String currentVid;

    public static void reportPlayClose(String vid, int speed) {
        SpeedTracker.reportSpeed(speed, vid + "_play", "play close");
    }

    public static void onPlayDataReady(int speed) {
        PreloadStatistics.reportDataComplete(currentVid, speed);
        SpeedTracker.reportSpeed(speed, currentVid + "_play", "play data ready");
        PreloadManager.getInstance().onPlayingVideoReady();
    }

    public static void setCurrentVid(String vid) {
        currentVid = vid;
    }

    /**
     * Queues the videos after the current one; an empty result posts nothing, so the previous
     * waiting list stays.
     */
    public static void enqueuePreload(DataSource<UGCVideo> dataSource) {
        List<PreloadManager.PreloadItem> list = PreloadHelper.collectPreloadItems(currentVid, dataSource);
        if(!StringUtils.isEmpty(list)) {
            PreloadManager.getInstance().enqueue(list);
        }
    }

    public static void onPlayExit() {
        PreloadManager.getInstance().onPlayExit();
    }

    /**
     * Moving forward reports the new position, moving back clears pending preloads, and an
     * unchanged position does nothing.
     */
    public static void updatePlayingPosition(int prePosition, int position, DataSource<UGCVideo> dataSource) {
        if(position > prePosition) {
            PreloadManager.getInstance().onPlayingUpdated(position, dataSource);
        } else  if(position < prePosition) {
            PreloadManager.getInstance().onPrePage();
        }
    }

    public static void setSceneSupport(boolean support) {
        PreloadManager.getInstance().onSceneSupportChanged(support);
    }

    public static boolean isCached(UGCPair attr) {
        return PreloadHelper.isCachedEntry(attr);
    }

    /**
     * Integer division; 250000 bytes per second shows as 244KB/s.
     */
    public static String getSpeedText() {
        return SpeedTracker.getSpeed() / 1024 + "KB/s";
    }

    public static int getThreshold() {
        return PreloadManager.getInstance().getConfig().getThreshold();
    }
}
