/*
 * Records one playback session for analytics: start stamps the wall-clock start time and arms a
 * one-shot flag, and the first later call to end or fail reports the elapsed time and disarms it,
 * while success reports the elapsed time without touching the flag. Events are sent only when the
 * source type is 6; every other source type passes through silently. The url and player name are
 * read when each event is logged, so setUrl and setCoreType take effect only for events sent after
 * they are called.
 */
package com.uc.vmlite.mediaplayer.activity.playback.stats;

import com.uc.vmlite.common.Analytics;

public class PlaybackStats {
    private int sourceType = 0;
    private int coreType = 0;
    private String playerName = "native_system";
    private String url;
    private long startTime;
    private boolean started = false;

    public PlaybackStats(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCoreType(int coreType) {
        this.coreType = coreType;
        // Only core type 2 switches the reported player name; a later call with another value
        // leaves the name as it is.
        if (this.coreType == 2) {
            this.playerName = "native_apollo";
        }
    }

    public void start() {
        this.started = true;
        this.startTime = System.currentTimeMillis();
        switch (this.sourceType) {
            case 6:
                Analytics.getInstance().logEvent("player_external", "action", "start", "url", this.url, "player", this.playerName);
                return;
            default:
                return;
        }
    }

    public void end(long startPosition, long endTime, int endType, long playTime, long bufferTime, long bufferCount, long seekTime, long seekCount) {
        // Only report once per started playback
        if (!this.started) {
            return;
        }
        this.started = false;
        long elapsed = 0;
        if (this.startTime != 0) {
            elapsed = System.currentTimeMillis() - this.startTime;
        }
        switch (this.sourceType) {
            case 6:
                Analytics.getInstance().logEvent("player_external", "action", "end", "url", this.url, "duration", Long.valueOf(elapsed), "player", this.playerName, "end_type", Integer.valueOf(endType), "end_tm", Long.valueOf(endTime), "pl_tm", Long.valueOf(playTime));
                return;
            default:
                return;
        }
    }

    public void fail(String errorInfo) {
        // Shares the started guard with end, so whichever of end or fail comes first closes the
        // session and the other is ignored.
        if (!this.started) {
            return;
        }
        this.started = false;
        long elapsed = 0;
        if (this.startTime != 0) {
            elapsed = System.currentTimeMillis() - this.startTime;
        }
        switch (this.sourceType) {
            case 6:
                Analytics.getInstance().logEvent("player_external", "action", "fail", "url", this.url, "errorinfo", errorInfo, "duration", Long.valueOf(elapsed), "player", this.playerName);
                return;
            default:
                return;
        }
    }

    public void success(long time) {
        // success neither checks nor clears started, so it can be logged repeatedly and even
        // before start, in which case startTime is still 0 and elapsed is reported as 0 rather
        // than the full clock value.
        long elapsed = 0;
        if (this.startTime != 0) {
            elapsed = System.currentTimeMillis() - this.startTime;
        }
        switch (this.sourceType) {
            case 6:
                Analytics.getInstance().logEvent("player_external", "action", "succ", "url", this.url, "player", this.playerName, "p_t2", Long.valueOf(elapsed));
                return;
            default:
                return;
        }
    }
}
