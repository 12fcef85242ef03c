/*
 * Position data for opening a detail page: item position, child position, visibility and refer.
 * Unlike the classes around it, it does not implement BaseEvent.
 */
package com.uc.vmlite.entity.event;

/**
 * 进入详情页时传入的位置信息
 *
 */
public class UGCVideoDetailEvent {
    public String refer;
    public int visibility;
    public int position;
    public int childPosition;

    public UGCVideoDetailEvent(int position, int childPosition, int visibility, String refer) {
        this.position = position;
        this.childPosition = childPosition;
        this.visibility = visibility;
        this.refer = refer;
    }

}
