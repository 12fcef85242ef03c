/*
 * Bus event wrapping a UGCUserDetail object passed in through the constructor.
 */
package com.uc.vmlite.entity.event;

import com.uc.vmlite.entity.UGCUserDetail;

public class UGCUserDetailEvent implements BaseEvent {
	public UGCUserDetail mUGCUserDetail;

	public UGCUserDetailEvent(UGCUserDetail obj) {
		mUGCUserDetail = obj;
	}
}
