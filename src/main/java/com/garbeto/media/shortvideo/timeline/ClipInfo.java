/*
 * Plain holder for a clip's path, start and end times, and speed.
 */
package com.garbeto.media.shortvideo.timeline;

public class ClipInfo {
    public long startTime;
    public long endTime;
    public float speed;
    public String path;
}
