/*
 * Tracks one playback of a detail video and sends its start, end and failure events, plus
 * pass-through player statistics. reportPlayStart must run first, because it sets startElapsed and
 * the prepare, ready, first-play-end and watch times are all measured from it with
 * SystemClock.elapsedRealtime(); called earlier, they yield times since boot. Buffer and pause
 * intervals accumulate between their start and end callbacks, and reportPlayEnd closes any that
 * are still open before sending. The start and end events are each sent at most once per instance.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview;

import android.app.Activity;
import android.os.SystemClock;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.PerformanceEvent;
import com.uc.elverix.mack.stats.PlayEndEvent;
import com.uc.elverix.mack.stats.PlayStartEvent;
import com.uc.vmlite.mediaplayer.preload.PreloadFacade;
import com.uc.vmlite.ui.ugc.HashTag;
import com.uc.vmlite.ui.ugc.UGCPair;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;
import com.uc.vmlite.utils.TextFormatUtils;
import com.elverix.base.network.NetworkFacade;
import com.elverix.base.util.CommonUtils;

import java.util.HashMap;

public class PlaybackStats {
    private Activity activity;
    private UGCVideo video;
    private UGCPair urlInfo;
    private String playWay;
    private boolean started = false;
    private boolean reported = false;
    private long startElapsed;
    private long prepareTime;
    private long readyTime;
    private long videoTime;
    private int bufferCount;
    private int bufferTime;
    private long bufferStartTime;
    /**
     * The first play counts as 1, so one replay reports 2.
     */
    private int replayCount = 1;
    /**
     * -1 means no pause is open; otherwise this holds the elapsedRealtime when the current pause
     * began.
     */
    private long pauseStart = -1;
    private long pauseDuration = 0;
    private long pauseCount = 0;
    /**
     * Stays -1 in the end event unless onReplay ran.
     */
    private long firstPlayEnd = -1;
    private long playUrlSpend = 0;

    public PlaybackStats(Activity activity, UGCVideo video, UGCPair urlInfo, String playWay) {
        this.activity = activity;
        this.video = video;
        this.urlInfo = urlInfo;
        this.playWay = playWay;
    }

    /**
     * Overwritten on every prepare with the time from start to that prepare.
     */
    public void onPrepared(int videoTime) {
        this.videoTime = videoTime;
        prepareTime = SystemClock.elapsedRealtime() - startElapsed;
    }

    public void reportPlayStart() {
        if (started) {
            return;
        }
        started = true;
        startElapsed = SystemClock.elapsedRealtime();

        PlayStartEvent playStartEvent = new PlayStartEvent();
        playStartEvent.setPage("detailplay");
        playStartEvent.setVideoId(video.getId());
        playStartEvent.setVideoTitle(video.getTitle());
        playStartEvent.addParam("play_way", playWay);
        playStartEvent.addParam("url", urlInfo.getKey());
        playStartEvent.addParam("preload_ready", TextFormatUtils.booleanToString(PreloadFacade.isCached(urlInfo)));
        playStartEvent.addParam("video_rate", urlInfo.getValue());
        playStartEvent.addParam("play_url_spend", String.valueOf(playUrlSpend));
        playStartEvent.addParam("enter_page", VideoContentUtils.getEnterPage(activity));
        playStartEvent.addParam("video_speed", PreloadFacade.getSpeedText());
        LogWriter.sendLog(playStartEvent);
    }

    /**
     * Example: start at 10000 ms and first replay at 25000 ms give firstPlayEnd 15000; later
     * replays only raise replayCount.
     */
    public void onReplay() {
        replayCount++;
        if (firstPlayEnd == -1) {
            firstPlayEnd = SystemClock.elapsedRealtime() - startElapsed;
        }
    }

    /**
     * A second start while a pause is open is ignored, so pauseCount counts distinct pauses and
     * the open interval keeps its first start time.
     */
    public void onPauseStart() {
        if (pauseStart == -1) {
            pauseStart = SystemClock.elapsedRealtime();
            pauseCount++;
        }
    }

    /**
     * Adds the open interval to pauseDuration and clears the marker; with no open pause it has no
     * effect, so a repeated end changes nothing.
     */
    public void onPauseEnd() {
        if (pauseStart != -1) {
            pauseDuration += SystemClock.elapsedRealtime() - pauseStart;
            pauseStart = -1;
        }
    }

    public void onReady() {
        readyTime = SystemClock.elapsedRealtime() - startElapsed;
    }

    /**
     * A second start before an end overwrites the start time, so only the last interval is timed
     * and it is counted once.
     */
    public void onBufferStart() {
        bufferStartTime = SystemClock.elapsedRealtime();
    }

    public void onBufferEnd() {
        // 0 marks that no buffer is open, so an end without a start, or a second end, is not
        // counted.
        if (bufferStartTime == 0) {
            return;
        }
        bufferCount++;
        bufferTime += SystemClock.elapsedRealtime() - bufferStartTime;
        bufferStartTime = 0;
    }

    public void reportPlayEnd(int endPos, UGCVideo playVideo) {
        if (reported) {
            return;
        }
        reported = true;

        // Open intervals are closed before they are read. Example: buffering opened at 8000 ms and
        // still open when this runs at 9000 ms adds 1000 to buffer_time and 1 to buffer_num.
        onBufferEnd();
        onPauseEnd();
        // Wall time since reportPlayStart, including paused and buffering time, which are also
        // sent separately.
        long watchTime = SystemClock.elapsedRealtime() - startElapsed;

        PlayEndEvent playEndEvent = new PlayEndEvent();
        playEndEvent.setPage("detailplay");
        playEndEvent.setVideoId(video.getId());
        playEndEvent.setVideoTitle(video.getTitle());
        playEndEvent.addParam("watch_time", String.valueOf(watchTime));
        playEndEvent.addParam("video_time", String.valueOf(videoTime));
        playEndEvent.addParam("prepare_time", String.valueOf(prepareTime));
        playEndEvent.addParam("ready_time", String.valueOf(readyTime));
        playEndEvent.addParam("buffer_num", String.valueOf(bufferCount));
        playEndEvent.addParam("buffer_time", String.valueOf(bufferTime));
        playEndEvent.addParam("end_pos", String.valueOf(endPos));
        playEndEvent.addParam("avatar_id", video.getUploaderUid());
        playEndEvent.addParam("avatar_title", video.getUploaderName());
        playEndEvent.addParam("replay_count", String.valueOf(replayCount));
        playEndEvent.addParam("first_play_end", String.valueOf(firstPlayEnd));
        playEndEvent.addParam("play_way", playWay);
        playEndEvent.addParam("url", urlInfo.getKey());
        playEndEvent.addParam("preload_ready", TextFormatUtils.booleanToString(PreloadFacade.isCached(urlInfo)));
        playEndEvent.addParam("video_rate", urlInfo.getValue());
        playEndEvent.addParam("pause_time", String.valueOf(pauseDuration));
        playEndEvent.addParam("pause_count", String.valueOf(pauseCount));
        playEndEvent.addParam("enter_page", VideoContentUtils.getEnterPage(activity));
        playEndEvent.addParam("video_speed", PreloadFacade.getSpeedText());
        if (playVideo != null) {
            StringBuilder idSb = new StringBuilder();
            StringBuilder titleSb = new StringBuilder();
            String id = "";
            String title = "";
            // Tags are joined with |: ids 7 and 9 build "|7|9", and the leading bar is cut to give
            // "7|9". With no tags, both params are empty strings.
            if (!CommonUtils.isEmpty(playVideo.getTags())) {
                for (HashTag hashTag : playVideo.getTags()) {
                    idSb.append("|");
                    idSb.append(hashTag.getId());

                    titleSb.append("|");
                    titleSb.append(hashTag.getTitle());
                }
                id = idSb.toString();
                title = titleSb.toString();
                if (id.startsWith("|")) {
                    id = id.substring(1);
                }
                if (title.startsWith("|")) {
                    title = title.substring(1);
                }
            }
            playEndEvent.addParam("hashtag_id", id);
            playEndEvent.addParam("hashtag_title", title);

            UGCPair playPair = playVideo.getCreator();
            if (playPair != null) {
                // Adds the creator pair's key under url a second time, after the url from urlInfo.
                // use_hw is 1 when VideoContentUtils.isH265 holds for the pair.
                playEndEvent.addParam("url", playPair.getKey());
                playEndEvent.addParam("quality", playPair.getValue());
                playEndEvent.addParam("use_hw", VideoContentUtils.isH265(playPair) ? "1" : "0");
            }
        }
        LogWriter.sendLog(playEndEvent);
    }

    /**
     * Not guarded and does not set reported, so it can be sent repeatedly and can be followed by
     * an end event. It carries no watch_time or end_pos.
     */
    public void reportPlayFail(int error, int extra) {
        PlayEndEvent playEndEvent = new PlayEndEvent();
        playEndEvent.setPage("detailplay");
        playEndEvent.setType("fail");
        playEndEvent.setVideoId(video.getId());
        playEndEvent.setVideoTitle(video.getTitle());
        playEndEvent.addParam("prepare_time", String.valueOf(prepareTime));
        playEndEvent.addParam("ready_time", String.valueOf(readyTime));
        playEndEvent.addParam("buffer_num", String.valueOf(bufferCount));
        playEndEvent.addParam("buffer_time", String.valueOf(bufferTime));
        playEndEvent.addParam("avatar_id", video.getUploaderUid());
        playEndEvent.addParam("avatar_title", video.getUploaderName());
        playEndEvent.addParam("what", String.valueOf(error));
        playEndEvent.addParam("extra", String.valueOf(extra));
        playEndEvent.addParam("play_way", playWay);
        playEndEvent.addParam("url", urlInfo.getKey());
        playEndEvent.addParam("preload_ready", TextFormatUtils.booleanToString(PreloadFacade.isCached(urlInfo)));
        playEndEvent.addParam("video_rate", urlInfo.getValue());
        playEndEvent.addParam("enter_page", VideoContentUtils.getEnterPage(activity));
        LogWriter.sendLog(playEndEvent);
    }

    /**
     * Writes video_id, scene, net_type and play_way into the caller's map, replacing any values
     * already under those keys, then sends the whole map as one apollo_statistic event. A null map
     * or null video sends nothing.
     */
    public void reportApolloStatistic(HashMap<String, String> params) {
        if (params == null || video == null) {
            return;
        }
        params.put("video_id", video.getId());
        params.put("scene", "ugc_detail");
        params.put("net_type", NetworkFacade.getNetworkTypeName());
        params.put("play_way", playWay);
        PerformanceEvent event = new PerformanceEvent();
        event.setAction("apollo_statistic");
        event.setModule("apollo");
        event.addParams(params);
        LogWriter.sendLog(event);
    }
}
