package com.uc.vmlite.mediaplayer.preload;

import com.uc.vmlite.ui.ugc.UGCPair;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;
import com.uc.vmlite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

class PreloadHelper {

    /**
     * Returns null only for a null source. It searches indices below getSize() for a "video"
     * item whose id equals currentVid; if none matches, the list is empty. It then takes up to
     * getCount() later "video" items with their positions. Example: count 5 and current at 3 give
     * 4 to 8 when all are videos.
     */
    static List<PreloadManager.PreloadItem> collectPreloadItems(String currentVid, DataSource<UGCVideo> dataSource) {
        if (dataSource == null) {
            return null;
        }

        int preloadCount = PreloadManager.getInstance().getConfig().getCount();
        int offset = -1;
        int preloadCnt = 0;
        for (int i = 0; i < dataSource.getSize(); i++) {
            UGCVideo video = dataSource.getItem(i);
            if (video != null) {
                if ("video".equals(video.getSource()) && video.getId().equals(currentVid)) {
                    offset = i;
                    break;
                }
            }
        }

        List<PreloadManager.PreloadItem> preloadList = new ArrayList<>();

        if (offset >= 0) {
            for (int i = offset + 1; i < dataSource.getSize(); i++) {
                if (preloadCnt < preloadCount) {
                    UGCVideo video = dataSource.getItem(i);
                    if (video != null && "video".equals(video.getSource())) {
                        preloadList.add(new PreloadManager.PreloadItem(i, video));
                        preloadCnt++;
                    }
                }
            }
        }
        return preloadList;
    }

    /**
     * Size comes from the config in KB. triggerPreload builds tasks only when a rule exists, so
     * the rule supplies it.
     */
    static ApolloPreloadWrapper.Task buildTask(UGCVideo video, PreloadConfig config) {
        if (video == null) return null;
        UGCPair attr = PlaybackUrlSelector.getPlayUrl(video);
        if (attr == null) {
            return null;
        } else {
            return ApolloPreloadWrapper.Task.builder().setVideoId(video.getVideoID())
                    .setQuality(attr.getValue())
                    .setSize(config.getQualitySize(attr.getValue()))
                    .setUrl(attr.getKey())
                    .build();
        }
    }

    /**
     * True once at least the quality's preload size is downloaded (state 1 or 2).
     */
    static boolean isCachedEntry(UGCPair attr) {
        return 1 <= ApolloPreloadWrapper.getCacheState(attr);
    }

    static void log(String msg) {
    }

    static UGCPair getFirstCachedEntry(UGCVideo v) {
        return getEntryAtLeast(v, 1);
    }

    /**
     * Checks video rates in list order and queries the library for each one. It returns the first
     * whose cache state reaches atLeast.
     */
    private static UGCPair getEntryAtLeast(UGCVideo v, int atLeast) {
        if (v == null || StringUtils.isEmpty(v.getVideoRates())) return null;
        for (int i = 0; i < v.getVideoRates().size(); i++) {
            UGCPair attr = v.getVideoRates().get(i);
            int state = ApolloPreloadWrapper.getCacheState(attr);
            if (state >= atLeast) return attr;
        }
        return null;
    }

    /**
     * Used as the Apollo id for both Add and Remove, and as the speed key prefix.
     */
    static String taskKey(ApolloPreloadWrapper.Task task) {
        return task.videoId + "_" + task.quality;
    }

    static String taskToString(ApolloPreloadWrapper.Task task) {
        return "Task[vid=" + task.videoId + ", quality=" + task.quality + ", url=" + task.url + ", size=" + task.size + "]";
    }

    static int getQualitySize(String quality) {
        return PreloadManager.getInstance().getConfig().getQualitySize(quality);
    }

}
