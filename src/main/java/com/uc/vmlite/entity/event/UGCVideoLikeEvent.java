/*
 * Bus event carrying a UGCVideo and whether it was liked or unliked.
 */
package com.uc.vmlite.entity.event;

import com.uc.vmlite.ui.ugc.UGCVideo;

/**
 * 视频喜欢消息
 *
 */
public class UGCVideoLikeEvent implements BaseEvent {
	public UGCVideo mUGCVideo;
	public boolean mIsLike;

	public UGCVideoLikeEvent(UGCVideo o, boolean isLike) {
		mUGCVideo = o;
		mIsLike = isLike;
	}
}
