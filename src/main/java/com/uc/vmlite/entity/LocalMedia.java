package com.uc.vmlite.entity;

import java.io.Serializable;

/**
 * A picture or video on the device: its file, when it was added (the media store's time), its
 * length in ms (0 for a picture) and its type (1 picture, 2 video). coverPath is the saved frame
 * shown for a video, position its place in the list that shows it.
 */
public class LocalMedia implements Serializable {
    private static final long serialVersionUID = -2786541427637411287L;

    private String sourcePath;
    private long lastUpdateAt;
    private long duration;
    private int mediaType;
    private String coverPath;
    public int position;

    public LocalMedia(String sourcePath, long lastUpdateAt, long duration, int mediaType) {
        this.sourcePath = sourcePath;
        this.lastUpdateAt = lastUpdateAt;
        this.duration = duration;
        this.mediaType = mediaType;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public long getLastUpdateAt() {
        return lastUpdateAt;
    }

    public long getDuration() {
        return duration;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
