package com.garbeto.media.shortvideo.timeline;

import android.os.SystemClock;

import com.elverix.falcon2.base.IClock;

/**
 * Wall-clock time for the clip being drawn: milliseconds since the clock was made, paused spans
 * left out, less the offset at which the clip starts.
 */
public class ClockSync implements IClock {
    private long baseMs = SystemClock.elapsedRealtime();
    private long pausedAtMs = -1;
    private volatile long offsetMs;
    private volatile long time;

    public void setOffsetMs(long offsetMs) {
        this.offsetMs = offsetMs;
    }

    private long now() {
        return pausedAtMs >= 0 ? pausedAtMs : SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void update() {
        time = now() - baseMs - offsetMs;
    }

    @Override
    public long time() {
        return time;
    }

    @Override
    public synchronized void pause() {
        if (pausedAtMs < 0) {
            pausedAtMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void resume() {
        if (pausedAtMs >= 0) {
            baseMs += SystemClock.elapsedRealtime() - pausedAtMs;
            pausedAtMs = -1;
        }
    }

    @Override
    public synchronized void adjust(long timeMs) {
        baseMs = now() - offsetMs - timeMs;
        time = timeMs;
    }
}
