/*
 * Declares the members a host must provide: read and set a shown flag, and give a video id and its
 * UGCVideo.
 */
package com.uc.vmlite.widgets.item;

import com.uc.vmlite.ui.ugc.UGCVideo;

public interface VideoShowLogHost {

    boolean isShowFlag();

    void setShowFlag(boolean showFlag);

    String getVideoId();

    UGCVideo getUGCVideoByLog();
}
