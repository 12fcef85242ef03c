/*
 * Sends analytics events for image cards. One process-wide stay timer measures how long an image
 * is viewed, and the other methods log click, show, share and watch-duration events, the last two
 * through the video play reporter.
 */
package com.uc.vmlite.ui.ugc.channel;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.VideoPlayStatistics;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.PlayVideoReporter;

import java.util.concurrent.TimeUnit;

public class ImageStats {

    /**
     * Zero means no timer is running; startStayTimer sets it and reportStayTime clears it.
     */
    private static long startNanos;

    public static void startStayTimer() {
        // A running timer is not restarted, so repeated calls keep the first start time.
        if (startNanos > 0) {
            return;
        }
        startNanos = System.nanoTime();
    }

    public static void reportStayTime() {
        if (startNanos == 0) {
            return;
        }
        long stayTime = System.nanoTime() - startNanos;
        long ms = TimeUnit.NANOSECONDS.toMillis(stayTime);
        // stays longer than an hour are discarded
        if (ms <= 1000 * 60 * 60 && ms > 0) {
            Analytics.getInstance().logEvent("img_stay_time", "t", ms);
            startNanos = 0;
        } else {
            startNanos = 0;
        }
    }

    public static void reportDownloadClick() {
        Analytics.getInstance().logEvent("img_down_ck");
    }

    public static void reportLikeClick() {
        Analytics.getInstance().logEvent("img_like_ck");
    }

    public static void reportWhatsAppClick() {
        Analytics.getInstance().logEvent("img_whats_ck");
    }

    public static void reportShow() {
        Analytics.getInstance().logEvent("img_show", "scene", "detail");
    }

    public static void reportShare(UGCVideo video, String way) {
        PlayVideoReporter.reportPostPlay(video.getRecoId(), video.getId(), "", video.comment, way,
            video.getCdata());
    }

    public static void reportWatchDuration(UGCVideo video, String enterMethod, long length,
        String way) {
        PlayVideoReporter
            .reportPlayEnd(video, "", 0, 0, 0, enterMethod, "0", String.valueOf(length), 0,
                VideoPlayStatistics.normalizeWay(way));
    }
}
