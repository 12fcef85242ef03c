/*
 * Builds and sends detail-page analytics events through LogWriter. The three static report methods
 * each turn a UGCVideo and its playback figures into a PlayStartEvent or PlayEndEvent on page
 * detailplay, then mark it as a picture or video card, add the enter page and let
 * FeedStat.fillVideoParams add the video's feed fields before sending. A null video sends nothing.
 * PageEventTracker sends PerformanceEvent steps of the video_play_trace module. Its four
 * activity-based steps are deduplicated per activity through one small shared LRU cache, while the
 * push request steps are sent on every call.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview;

import android.app.Activity;
import android.util.LruCache;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.PerformanceEvent;
import com.uc.elverix.mack.stats.PlayEndEvent;
import com.uc.elverix.mack.stats.PlayStartEvent;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;

import java.util.HashSet;
import java.util.Set;

public class DetailPlayStats {
    /**
     * Start event for a detail play. The id goes through setVideoId here, while both finish
     * methods add it as a plain video_id param. playWay is passed through as given.
     */
    static void reportPlayDetail(Activity activity, UGCVideo video, String playWay) {
        if (video == null) {
            return;
        }
        PlayStartEvent playStartEvent = new PlayStartEvent();
        playStartEvent.setPage("detailplay");
        playStartEvent.setVideoId(video.getId());
        playStartEvent.addParam("video_title", video.getTitle());
        playStartEvent.addParam("avatar_id", video.getUploaderUid());
        playStartEvent.addParam("avatar_title", video.getUploaderName());
        playStartEvent.addParam("play_way", playWay);
        // picture when VideoContentUtils.isImageContent(video) is true, otherwise video; both
        // finish reports use the same rule.
        playStartEvent.addParam("card_type", VideoContentUtils.isImageContent(video) ? "picture" : "video");
        playStartEvent.addParam("enter_page", VideoContentUtils.getEnterPage(activity));
        FeedStat.fillVideoParams(playStartEvent, video);
        LogWriter.sendLog(playStartEvent);
    }

    /**
     * End event for a detail play. Numeric figures become strings through String.valueOf, so zero
     * or negative values are sent as they are (watchTime 0 becomes "0"). videoTime and endPos are
     * already strings and go in unchanged.
     */
    static void reportPlayDetailFinished(Activity activity, UGCVideo video, String playWay,
    long watchTime, String videoTime, long prepareTime, long readyTime, long bufferNum,
    long bufferTime, String endPos, int replayCount) {
        if (video == null) {
            return;
        }
        PlayEndEvent playEndEvent = new PlayEndEvent();
        playEndEvent.setPage("detailplay");
        playEndEvent.addParam("video_id", video.getId());
        playEndEvent.addParam("video_title", video.getTitle());
        playEndEvent.addParam("watch_time", String.valueOf(watchTime));
        playEndEvent.addParam("video_time", videoTime);
        playEndEvent.addParam("end_pos", endPos);
        playEndEvent.addParam("replay_count", String.valueOf(replayCount));
        playEndEvent.addParam("buffer_num", String.valueOf(bufferNum));
        playEndEvent.addParam("buffer_time", String.valueOf(bufferTime));
        playEndEvent.addParam("ready_time", String.valueOf(readyTime));
        playEndEvent.addParam("prepare_time", String.valueOf(prepareTime));
        playEndEvent.addParam("avatar_id", video.getUploaderUid());
        playEndEvent.addParam("avatar_title", video.getUploaderName());
        playEndEvent.addParam("play_way", playWay);
        playEndEvent.addParam("card_type", VideoContentUtils.isImageContent(video) ? "picture" : "video");
        playEndEvent.addParam("enter_page", VideoContentUtils.getEnterPage(activity));
        FeedStat.fillVideoParams(playEndEvent, video);
        LogWriter.sendLog(playEndEvent);
    }

    /**
     * Same end event as reportPlayDetailFinished, except for two added params: what and extra,
     * which hold errorCode and extra as decimal strings.
     */
    static void reportPlayDetailFinishedExt(Activity activity, UGCVideo video, String playWay,
            long watchTime, String videoTime, long prepareTime, long readyTime, long bufferNum,
            long bufferTime, String endPos, int replayCount, int errorCode, int extra) {
        if (video == null) {
            return;
        }
        PlayEndEvent playEndEvent = new PlayEndEvent();
        playEndEvent.setPage("detailplay");
        playEndEvent.addParam("video_id", video.getId());
        playEndEvent.addParam("video_title", video.getTitle());
        playEndEvent.addParam("watch_time", String.valueOf(watchTime));
        playEndEvent.addParam("video_time", videoTime);
        playEndEvent.addParam("end_pos", endPos);
        playEndEvent.addParam("replay_count", String.valueOf(replayCount));
        playEndEvent.addParam("buffer_num", String.valueOf(bufferNum));
        playEndEvent.addParam("buffer_time", String.valueOf(bufferTime));
        playEndEvent.addParam("ready_time", String.valueOf(readyTime));
        playEndEvent.addParam("prepare_time", String.valueOf(prepareTime));
        playEndEvent.addParam("avatar_id", video.getUploaderUid());
        playEndEvent.addParam("avatar_title", video.getUploaderName());
        playEndEvent.addParam("play_way", playWay);
        playEndEvent.addParam("what", String.valueOf(errorCode));
        playEndEvent.addParam("extra", String.valueOf(extra));
        playEndEvent.addParam("enter_page", VideoContentUtils.getEnterPage(activity));
        playEndEvent.addParam("card_type", VideoContentUtils.isImageContent(video) ? "picture" : "video");
        FeedStat.fillVideoParams(playEndEvent, video);
        LogWriter.sendLog(playEndEvent);
    }

    /**
     * Sends the steps of the video_play_trace funnel. Each activity-based step goes out at most
     * once per activity while that activity's entry stays in pageTraceCache. The push request
     * steps take their ids as arguments and are never deduplicated.
     */
    public static class PageEventTracker {
        // Remembers, per activity, which trace steps were already reported so each is sent once.
        private static LruCache<String, Set<String>> pageTraceCache =
        new LruCache<String, Set<String>>(20) {
            // Every entry weighs 1, so the max size of 20 caps the cache at 20 activities. Putting
            // a 21st evicts the least recently used one, and that activity's steps can then be
            // reported again.
            @Override
            protected int sizeOf(String key, Set<String> value) {
                return entrySize(key, value);
            }

            // Called only from sizeOf; keeps each entry's weight at 1 however many steps its set
            // holds.
            protected int entrySize(String key, Set<String> value) {
                return 1;
            }
        };

        /**
         * The four activity steps share one pattern: markReported both checks and records the
         * step, so the early return skips any repeat for the same activity. pv_group_id and refer
         * are read from VideoContentUtils for that activity.
         */
        public static void reportActivityCreate(Activity activity) {
            if (markReported(activity, "activity_create")) {
                return;
            }
            PerformanceEvent step = new PerformanceEvent();
            step.setModule("video_play_trace");
            step.setAction("activity_create");
            step.addParam("pv_group_id", VideoContentUtils.getPvGroupId(activity));
            step.addParam("refer", VideoContentUtils.getEnterPage(activity));
            LogWriter.sendLog(step);
        }

        public static void reportValidPageShow(Activity activity) {
            if (markReported(activity, "valid_video_page_show")) {
                return;
            }
            PerformanceEvent step = new PerformanceEvent();
            step.setModule("video_play_trace");
            step.setAction("valid_video_page_show");
            step.addParam("pv_group_id", VideoContentUtils.getPvGroupId(activity));
            step.addParam("refer", VideoContentUtils.getEnterPage(activity));
            LogWriter.sendLog(step);
        }

        public static void reportPlayerPrepared(Activity activity) {
            if (markReported(activity, "player_prepared")) {
                return;
            }
            PerformanceEvent step = new PerformanceEvent();
            step.setModule("video_play_trace");
            step.setAction("player_prepared");
            step.addParam("pv_group_id", VideoContentUtils.getPvGroupId(activity));
            step.addParam("refer", VideoContentUtils.getEnterPage(activity));
            LogWriter.sendLog(step);
        }

        /**
         * Same rule as above: a second first frame on the same activity sends nothing.
         */
        public static void reportFirstFrame(Activity activity) {
            if (markReported(activity, "first_frame")) {
                return;
            }
            PerformanceEvent step = new PerformanceEvent();
            step.setModule("video_play_trace");
            step.setAction("first_frame");
            step.addParam("pv_group_id", VideoContentUtils.getPvGroupId(activity));
            step.addParam("refer", VideoContentUtils.getEnterPage(activity));
            LogWriter.sendLog(step);
        }

        /**
         * Push request steps take pvGroupId and refer as arguments instead of reading them from an
         * activity.
         */
        public static void reportPushRequestStart(String pvGroupId, String videoId,
                String contentSubType, String refer) {
            PerformanceEvent step = new PerformanceEvent();
            step.setModule("video_play_trace");
            step.setAction("push_api_req_start");
            step.addParam("pv_group_id", pvGroupId);
            step.addParam("refer", refer);
            step.addParam("sub_type", contentSubType);
            step.addParam("vid", videoId);
            LogWriter.sendLog(step);
        }

        /**
         * duration goes out under the ts param as a decimal string.
         */
        public static void reportPushRequestSuccess(String pvGroupId, String videoId,
                                                    String contentSubType, String refer, int duration) {
            PerformanceEvent step = new PerformanceEvent();
            step.setModule("video_play_trace");
            step.setAction("push_api_req_suc");
            step.addParam("pv_group_id", pvGroupId);
            step.addParam("refer", refer);
            step.addParam("ts", String.valueOf(duration));
            step.addParam("sub_type", contentSubType);
            step.addParam("vid", videoId);
            LogWriter.sendLog(step);
        }

        /**
         * Same fields as the success step, plus the exception's toString() text under exception.
         */
        public static void reportPushRequestFail(String pvGroupId, String videoId,
                String contentSubType, String refer, int duration, Exception ex) {
            PerformanceEvent step = new PerformanceEvent();
            step.setModule("video_play_trace");
            step.setAction("push_api_req_fail");
            step.addParam("pv_group_id", pvGroupId);
            step.addParam("refer", refer);
            step.addParam("ts", String.valueOf(duration));
            step.addParam("exception", ex.toString());
            step.addParam("sub_type", contentSubType);
            step.addParam("vid", videoId);
            LogWriter.sendLog(step);
        }

        /**
         * Returns true when eventType was already recorded for this activity, which tells the
         * caller to skip sending; otherwise it records the step and returns false. Example: the
         * first reportFirstFrame for an activity gets false and sends, and the second gets true
         * and returns.
         */
        private static boolean markReported(Activity activity, String eventType) {
            Set<String> videoEvents = getPageSet(activity);
            if (videoEvents.contains(eventType)) {
                return true;
            }
            videoEvents.add(eventType);
            return false;
        }

        /**
         * Looks up the activity's step set by activity.toString(), creating and caching an empty
         * HashSet on a miss. The set is returned by reference, so markReported's add lands
         * directly in the cached set.
         */
        private static Set<String> getPageSet(Activity activity) {
            Set<String> videoEvents = pageTraceCache.get(activity.toString());
            if (videoEvents == null) {
                videoEvents = new HashSet<>();
                pageTraceCache.put(activity.toString(), videoEvents);
            }
            return videoEvents;
        }
    }
}
