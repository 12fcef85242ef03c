/*
 * Keeps the title bar's listener and video-content callback, both set by the constructor; the
 * nested listener interface declares no methods.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.stable.titlebar;

import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentCallback;

/**
 * Description: 详情页标题栏Binding类
 */
public class TitleBarBinding {
    private Listener listener;
    private VideoContentCallback videoContent;

    public TitleBarBinding(Listener listener, VideoContentCallback videoContent) {
        this.videoContent = videoContent;
        this.listener = listener;
    }

    public interface Listener {

    }
}
