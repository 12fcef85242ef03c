/*
 * Bus event pairing a video ID with its comment count.
 */
package com.uc.vmlite.entity.event;

/**
 * 视频评论消息
 *
 */
public class UGCCommentEvent implements BaseEvent {
	public String mVideoID;
	public int mCommentCount;
}
