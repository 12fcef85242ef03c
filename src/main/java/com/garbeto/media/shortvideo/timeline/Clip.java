/*
 * Pairs a media path with the millisecond offset applied to the clock while it plays.
 */
package com.garbeto.media.shortvideo.timeline;

public class Clip {

    public long offsetMs;
    public String path;

    public Clip(String path, long offsetMs) {
        this.path = path;
        this.offsetMs = offsetMs;
    }
}
