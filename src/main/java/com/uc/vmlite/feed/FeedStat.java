/*
 * Builds statistics events for feed clicks, shows, load timing and load outcome, and hands each to
 * LogWriter.sendLog. Item ids are added under parameter names chosen by the item's source. Every
 * method is static and sends at most one event per call.
 */
package com.uc.vmlite.feed;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.stats.LogEvent;
import com.uc.elverix.mack.stats.PerformanceEvent;
import com.uc.elverix.mack.stats.ShowEvent;
import com.uc.elverix.mack.stats.TaskEvent;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;

public class FeedStat {

    /**
     * Position is reported 1-based, so index 0 becomes "1". card_type is "picture" for image
     * content and "video" otherwise.
     */
    public static void reportVideoClick(UGCVideo video, int index) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setClickModule("video_click");
        clickEvent.setClickAction("video");
        clickEvent.addParam("video_pos", (index + 1) + "");
        String type;
        if (VideoContentUtils.isImageContent(video)) {
            type = "picture";
        } else {
            type = "video";
        }
        clickEvent.addParam("card_type", type);
        fillVideoParams(clickEvent, video);
        LogWriter.sendLog(clickEvent);
    }

    /**
     * The type goes into the newBody parameter as a number string.
     */
    public static void reportFeedTime(int type, long time) {
        PerformanceEvent event = new PerformanceEvent();
        event.setModule("feed_time");
        event.setAction("feed_time");
        event.addParam("newBody", String.valueOf(type));
        event.addParam("time", String.valueOf(time));
        LogWriter.sendLog(event);
    }

    public static void reportVideoShow(UGCVideo video, int index) {
        ShowEvent showEvent = new ShowEvent();
        showEvent.setModule("video_show");
        showEvent.setAction("video");
        showEvent.addParam("video_pos", (index + 1) + "");
        fillVideoParams(showEvent, video);
        LogWriter.sendLog(showEvent);
    }

    /**
     * String.valueOf turns a null message into the text "null".
     */
    public static void reportLoadResult(int success, String action, String message) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setTaskModule("success_rate");
        taskEvent.setAction("success_rate");
        taskEvent.setTaskType(action);
        taskEvent.addParam("is_success", String.valueOf(success));
        taskEvent.addParam("error_message", String.valueOf(message));
        LogWriter.sendLog(taskEvent);
    }

    /**
     * Does nothing if either argument is null. The source picks the parameter names: "video" adds
     * id and title, "hashtag" adds only the id, and "music" adds id and name. Any other source,
     * including null, falls back to other_id and other_name.
     */
    public static void fillVideoParams(LogEvent event, UGCVideo videoInfo) {
        if (event == null || videoInfo == null) return;

        String source = videoInfo.getSource();
        if ("video".equals(source)) {
            event.addParam("video_id", videoInfo.getId());
            event.addParam("video_title", videoInfo.getTitle());
        } else if ("hashtag".equals(source)) {
            event.addParam("hashtag_id", videoInfo.getId());
        } else if ("music".equals(source)) {
            event.addParam("music_id", videoInfo.getId());
            event.addParam("music_name", videoInfo.getTitle());
        } else {
            event.addParam("other_id", videoInfo.getId());
            event.addParam("other_name", videoInfo.getTitle());
        }
    }

}
