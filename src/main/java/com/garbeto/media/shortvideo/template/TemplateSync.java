/*
 * Keeps an effect clock in step with an audio position that a PositionSource reports.
 * AudioPtsClock samples that position on each update(), adds a stored offset, and serves the
 * result from time(). adjust() resets the offset, and pause() freezes the sampled value.
 */
package com.garbeto.media.shortvideo.template;

import com.elverix.falcon2.base.IClock;

/**
 * Keeps a template's effects in time with its sound.
 */
public final class TemplateSync {

    public interface PositionSource {
        long positionMs();
    }

    private TemplateSync() {
    }

    /**
     * The effect time follows the audio position, shifted by adjust and held while paused.
     */
    public static class AudioPtsClock implements IClock {
        private final PositionSource source;
        private volatile long offsetMs;
        private volatile long time;
        private volatile boolean paused;

        public AudioPtsClock(PositionSource source) {
            this.source = source;
        }

        @Override
        public void update() {
            if (!paused) {
                time = source.positionMs() + offsetMs;
            }
        }

        @Override
        public long time() {
            return time;
        }

        @Override
        public void pause() {
            paused = true;
        }

        @Override
        public void resume() {
            paused = false;
        }

        @Override
        public void adjust(long timeMs) {
            // The offset is chosen so that the current position reads as timeMs. For example, with
            // the position at 3000 ms, adjust(5000) stores 2000, and a later update() at position
            // 3400 gives 5400.
            offsetMs = timeMs - source.positionMs();
            time = timeMs;
        }
    }
}
