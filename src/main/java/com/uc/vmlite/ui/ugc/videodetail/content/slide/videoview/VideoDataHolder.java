/*
 * Holds the current video for SlideVideoView and adds nothing to VideoContentHolder.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview;

import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentHolder;

public class VideoDataHolder extends VideoContentHolder {
}
