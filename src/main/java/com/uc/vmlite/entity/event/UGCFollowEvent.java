/*
 * Bus event for a user ID's follow flag; isFollowing is true only when the flag equals 1.
 */
package com.uc.vmlite.entity.event;

/**
 * 关注或者取消关注
 *
 */
public class UGCFollowEvent implements BaseEvent {
	public String mUesrId;
	public int mFollowFlag;// 1 关注，其他 取消关注

	public UGCFollowEvent(String userid, int isFollow) {
		mUesrId = userid;
		mFollowFlag = isFollow;
	}

	public boolean isFollowing() {
		return mFollowFlag == 1;
	}
}
