/*
 * Bus event carrying a tab index and whether that tab's red dot should show.
 */
package com.uc.vmlite.entity.event;

/**
 * 标记关注页签是否展示小红点儿
 *
 *
 */
public class FollowNewVideoEvent implements BaseEvent {
    public FollowNewVideoEvent(int index, boolean show) {
        mIndex = index;
        showRedPoint = show;
    }
    public boolean showRedPoint;
    public int mIndex;
}
