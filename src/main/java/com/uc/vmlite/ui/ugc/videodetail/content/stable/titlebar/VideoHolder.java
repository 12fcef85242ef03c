/*
 * Title-bar holder for the current video; all behavior is inherited from VideoContentHolder.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.stable.titlebar;

import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentHolder;

public class VideoHolder extends VideoContentHolder {}
