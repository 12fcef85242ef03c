package com.uc.vmlite.ui.ugc.videodetail.content;

import com.uc.vmlite.ui.ugc.UGCVideo;

/**
 * Holds the video that a part of the detail page currently shows.
 */
public class VideoContentHolder {
    protected UGCVideo video;

    public UGCVideo getVideo() {
        return video;
    }

    public void setVideo(UGCVideo video) {
        this.video = video;
    }
}
