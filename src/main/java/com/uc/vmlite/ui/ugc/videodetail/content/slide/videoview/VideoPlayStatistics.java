/*
 * Collects and sends playback analytics for one video in the detail screen. A caller builds one
 * instance with the refer, play way, rate and URL, attaches the video with setVideo, then drives
 * it through startPlay, onPlaySuccess, onRendering, the buffer callbacks and finishPlay or
 * reportPlayFail. Each of these logs an event carrying the same shared fields: video id, URL,
 * rate, refer, play way and network generation. Timing starts at construction and accumulates
 * across callbacks, and resetCounters opens a fresh window after a finish or failure.
 * reportPlayExit closes the whole play and clears the flags that span windows.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.mediaplayer.preload.PreloadFacade;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.TextFormatUtils;

import java.util.HashMap;

public class VideoPlayStatistics {

    private UGCVideo video;
    private String refer;
    private String playWay;
    private String videoUrl;
    private String videoRate;
    /**
     * Wall-clock millis at the start of the current play window, set by the constructor and by
     * resetCounters; the duration calculations treat zero or less as "no start" and report 0.
     */
    private long startTime;
    /**
     * Zero means no stall is open; onBufferStart sets it only once ready is true, and onBufferEnd
     * clears it.
     */
    private long bufferStartTime;
    private long videoDuration;

    /**
     * Millis from startTime to the latest onPlaySuccess, reused as the buffer_duration field of
     * later reports.
     */
    private long bufferDuration;
    /**
     * Count and total millis of completed stalls in the current window.
     */
    private long bufferCount;
    private long bufferTime;
    /**
     * Sum of finishPlay windows, sent and cleared by reportPlayExit rather than by resetCounters.
     */
    private long watchDuration;
    /**
     * Taken from elapsedRealtime, a different clock from the wall-clock fields, so it is only
     * passed through and never subtracted from them here.
     */
    private long prepareElapsed;
    /**
     * Raised by onPlayRequest; only the first request after a reset sends reportEnd.
     */
    private int playCount;
    private Context context;
    private boolean started = false;
    /**
     * Limits video_play_success to once per play; only reportPlayExit clears it.
     */
    private boolean successReported = false;
    /**
     * Set by onPlaySuccess and cleared by resetCounters; gates onBufferStart and is sent as status
     * on failure.
     */
    private boolean ready = false;
    private final String tag = "VideoPlayerStat";

    public VideoPlayStatistics(Context context, String refer, String playWay, String videoRate, String videoUrl) {
        this.context = context;
        this.refer = refer;
        this.playWay = playWay;
        this.videoRate = videoRate;
        this.videoUrl = videoUrl;
        this.startTime = System.currentTimeMillis();
    }

    public void setVideo(UGCVideo video) {
        this.video = video;
    }

    /**
     * Process-wide mark shared by all instances, -1 until markDuetStart runs; reportDuetExit logs
     * the time elapsed since it.
     */
    private static long duetStartTime = -1;

    public static void markDuetStart(){
        duetStartTime = System.currentTimeMillis();
    }

    public static void reportDuetExit(){
        Analytics.getInstance().logEvent("ugc_video",
                "action", "exit_detail_duet",
                "duration", System.currentTimeMillis() - duetStartTime);
    }

    /**
     * Logs the accumulated watch time and whether success was reported, then clears both and the
     * started flag, so the next startPlay on this instance fires again.
     */
    public void reportPlayExit(int way) {
        started = false;
        Analytics.getInstance().logEvent("ugc_video",
                "action", "video_play_exit",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", video.getId(),
                "video_url", videoUrl,
                "video_rate", videoRate,
                "refer", refer,
                "abtag", video.comment,
                "zipper", video.reason,
                "way", way,
                "video_duration", videoDuration,
                "watch_duration", watchDuration,
                "net_type", NetworkUtils.getNetworkGeneration(),
                "status", (successReported ? 1 : 0),
                "play_way", playWay,
                "speed", PreloadFacade.getSpeedText());
        successReported = false;
        watchDuration = 0;
    }

    /**
     * Repeat calls are no-ops until reportPlayExit clears started, so the start and post-play
     * events go out once per play.
     */
    public void startPlay() {
        if(started){
            return;
        }
        started = true;
        reportPlayStart();
        schedulePostPlayReport();
    }

    /**
     * Report play start to Analytics.
     */
    private void reportPlayStart() {
        // context is cast to Activity, so the instance must be built with an Activity.
        DetailPlayStats.reportPlayDetail((Activity) context, video, playWay);
        Analytics.getInstance().logEvent("ugc_video",
                "action", "video_play_start",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", video.getId(),
                "video_url", videoUrl,
                "refer", refer,
                "abtag", video.comment,
                "zipper", video.reason,
                "way", "click",
                "start_time", String.valueOf(startTime),
                "net_type", NetworkUtils.getNetworkGeneration(),
                "video_rate", videoRate,
                "play_way", playWay,
                "autoplay_status", AppConfig.getConfigInt("autoslide_status"));
    }

    /**
     * ready is set even without a video, but bufferDuration is refreshed on every call and the
     * event is sent only once; e.g. startTime 1000 and success at 1800 give buffer_duration 800.
     */
    public void onPlaySuccess(long videoDuration) {
        ready = true;
        if (video == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        bufferDuration = nowTime - startTime;
        if (successReported) {
            return;
        }
        successReported = true;
        this.videoDuration = videoDuration;
        Analytics.getInstance().logEvent("ugc_video",
                "action", "video_play_success",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", video.getId(),
                "video_url", videoUrl,
                "video_rate", videoRate,
                "refer", refer,
                "abtag", video.comment,
                "zipper", video.reason,
                "video_duration", String.valueOf(videoDuration),
                "start_time", String.valueOf(startTime),
                "success_time", String.valueOf(nowTime),
                "buffer_duration", String.valueOf(bufferDuration),
                "net_type", NetworkUtils.getNetworkGeneration(),
                "play_way", playWay);
    }

    /**
     * rendering_time is measured from startTime, not from success, and this event has no once-only
     * guard.
     */
    public void onRendering(long videoDuration) {
        if (video == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        Analytics.getInstance().logEvent("ugc_video",
                "action", "video_play_rendering",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", video.getId(),
                "video_url", videoUrl,
                "video_rate", videoRate,
                "refer", refer,
                "abtag", video.comment,
                "zipper", video.reason,
                "video_duration", String.valueOf(videoDuration),
                "start_time", String.valueOf(startTime),
                "rendering_time", String.valueOf(nowTime - startTime),
                "buffer_duration", String.valueOf(bufferDuration),
                "net_type", NetworkUtils.getNetworkGeneration(),
                "speed", PreloadFacade.getSpeedText(),
                "play_way", playWay);
    }

    public void markPrepare() {
        prepareElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * Stalls before the first success are ignored; initial loading is measured only through
     * bufferDuration.
     */
    public void onBufferStart() {
        if (!ready) {
            return;
        }
        bufferStartTime = System.currentTimeMillis();
    }

    public void onBufferEnd() {
        if (bufferStartTime == 0) {
            return;
        }
        // reportBuffer must run before bufferStartTime is cleared because it reads it; e.g. a
        // stall from 5000 to 5600 adds 1 to bufferCount and 600 to bufferTime.
        reportBuffer(true);
        long elapsed = System.currentTimeMillis() - bufferStartTime;
        bufferCount++;
        bufferTime += elapsed;
        bufferStartTime = 0;
    }

    /**
     * Only the first request since the last reset sends reportEnd. The parameter is passed as both
     * videoTime and endPos; reportEnd still reads the playWay field for its last argument.
     */
    public void onPlayRequest(String videoTime) {
        playCount++;
        if (playCount == 1) {
            reportEnd(videoTime, videoTime, 0);
        }
    }

    /**
     * Sends the detailed finish record with the error codes, then the fail event, whose fail_tm is
     * the time since startTime, and finally opens a new window.
     */
    public void reportPlayFail(int what, int extra, String endPos, String videoTime) {
        if (video == null) {
            return;
        }
        final long start = this.startTime;
        // A startTime of zero or less yields a raw duration of 0 instead of the full epoch value.
        long rawDuration = start > 0 ? System.currentTimeMillis() - start : 0;
        DetailPlayStats.reportPlayDetailFinishedExt((Activity) context, video, playWay, rawDuration, videoTime,
                bufferDuration, prepareElapsed, bufferCount, bufferTime, endPos, playCount, what, extra);

        Analytics.getInstance().logEvent(
                "ugc_video",
                "action", "video_play_fail",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", video.getId(),
                "video_url", videoUrl,
                "video_rate", videoRate,
                "refer", refer,
                "abtag", video.comment,
                "zipper", video.reason,
                "what", what,
                "extra", extra,
                "net_type", NetworkUtils.getNetworkGeneration(),
                "type", (NetworkUtil.isNetworkAvailable(BaseApplication.getAppContext()) ? 1 : 0),
                "status", (ready ? 1 : 0),
                "buff_num", bufferCount,
                "buff_tm", bufferTime,
                "fail_tm", (System.currentTimeMillis() - startTime),
                "speed", PreloadFacade.getSpeedText(),
                "play_way", playWay);
        resetCounters();
    }

    /**
     * start is captured before startTime is cleared, so the same start feeds both the reported
     * duration and the watchDuration increment; e.g. start 10000 and now 25000 add 15000.
     */
    void finishPlay(String videoTime, String endPos) {
        if (video == null) {
            return;
        }
        final long start = this.startTime;
        long rawDuration = start > 0 ? System.currentTimeMillis() - start : 0;
        DetailPlayStats.reportPlayDetailFinished((Activity) context, video, playWay, rawDuration, videoTime,
                bufferDuration, prepareElapsed, bufferCount, bufferTime, endPos, playCount);
        startTime = 0;
        playCount = 0;
        long duration = start > 0 ? System.currentTimeMillis() - start : 0;
        watchDuration += duration;
        resetCounters();
    }

    /**
     * Logs only while a stall is open; the flag picks buff_succ or exit, and the only caller here
     * passes true.
     */
    private void reportBuffer(boolean success) {
        if (bufferStartTime != 0) {
            Analytics.getInstance().logEvent("video_play_buffer",
                    "buff_tm", System.currentTimeMillis() - bufferStartTime,
                    "buff_end_way", (success ? "buff_succ" : "exit"),
                    "speed", PreloadFacade.getSpeedText(),
                    "net_type", NetworkUtils.getNetworkGeneration(),
                    "play_way", playWay);
        }
    }

    /**
     * Adds id, scene, network and play way into the caller's map in place, forwards a parsed
     * a_ave_wir value to PreloadFacade when the key is present, and logs the map; returns false
     * without logging when the map or video is null.
     */
    public boolean reportApolloStatistic(HashMap<String, String> callBackInfo) {
        if (callBackInfo == null || video == null) {
            return false;
        }
        callBackInfo.put("video_id", video.getId());
        callBackInfo.put("scene", "ugc_detail");
        callBackInfo.put("net_type", NetworkUtils.getNetworkGeneration());
        callBackInfo.put("play_way", playWay);
        if (callBackInfo.containsKey("a_ave_wir")) {
            String averageWIR = callBackInfo.get("a_ave_wir");
            int wir = TextFormatUtils.parseIntSafe(averageWIR);
            PreloadFacade.reportPlayClose(video.getId(), wir);
        }
        Analytics.getInstance().logEventMap("player_apollo_statistic", callBackInfo);
        return true;
    }

    /**
     * With auto_play_video enabled the way is always "first"; otherwise it is the normalized
     * playWay.
     */
    private void schedulePostPlayReport() {
        final String trackWay;
        final String autoPlayConfig = "auto_play_video";
        if (AppConfig.getConfigBool(autoPlayConfig, false)) {
            trackWay = "first";
        } else {
            trackWay = normalizeWay(playWay);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs three seconds later on the main looper, and the lambda reads video from this
        // instance at that time.
        handler.postDelayed(() -> {
            reportPostPlay(trackWay);
        }, 3 * 1000L);
    }

    private void reportPostPlay(String way) {
        PlayVideoReporter.reportPostPlay(video.getRecoId(), video.getId(),
                videoRate, video.getRequestId(), way, video.getCdata()
        );
    }

    /**
     * Duration is sent as a string and is "0" when startTime is not positive; onPlayRequest passes
     * 0 as exitWay.
     */
    public void reportEnd(String videoTime, String endPos, int exitWay) {
        final long start = this.startTime;
        String duration = start > 0 ? String.valueOf(System.currentTimeMillis() - start) : "0";
        PlayVideoReporter.reportPlayEnd(video, videoRate, bufferDuration,
                bufferCount, bufferTime, videoTime, endPos, duration,
                exitWay, normalizeWay(playWay));
    }

    /**
     * Leaves started, successReported and watchDuration alone, since those span windows until
     * reportPlayExit.
     */
    private void resetCounters() {
        startTime = System.currentTimeMillis();
        bufferCount = 0;
        bufferTime = 0;
        bufferStartTime = 0;
        ready = false;
        playCount = 0;
        bufferDuration = 0;
    }

    /**
     * Any value other than "click" or "auto_slide", null included, maps to "slide", so callers get
     * one of three labels.
     */
    public static String normalizeWay(String way) {
        if ("click".equals(way)) {
            return "click";
        } else if ("auto_slide".equals(way)) {
            return "auto_slide";
        }
        return "slide";
    }

    /**
     * Reads the stored way under play_detail_way and maps it through normalizeWay.
     */
    public static String getPlayDetailWay(Context context) {
        String way = ReferStore.getString(context, "play_detail_way");
        return normalizeWay(way);
    }

    /**
     * Pairs with reportPauseEnd; no pause duration is measured here.
     */
    public static void reportPauseStart(String refer, String videoId) {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "start_pause",
                "refer", refer,
                "video_id", videoId);
    }

    public static void reportPauseEnd(String refer, String videoId) {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "end_pause",
                "refer", refer,
                "video_id", videoId);
    }

}
