package com.garbeto.media.shortvideo.audiocut;

/**
 * A time range of the source, in the unit of the extractor's sample times (µs).
 */
class Clip {
    final long start;
    final long end;
    final long duration;

    Clip(long start, long end) {
        this.start = start;
        this.end = end;
        this.duration = end - start;
    }
}
