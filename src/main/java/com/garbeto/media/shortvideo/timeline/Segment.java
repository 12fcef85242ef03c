/*
 * Plain holder for a media path with start and end times.
 */
package com.garbeto.media.shortvideo.timeline;

public class Segment {
    public long startTime;
    public long endTime;
    public String path;
}
