package com.uc.vmlite.entity.event;

/**
 * 当feed条目点击时发送事件
 *
 */
public class FeedItemClickEvent implements BaseEvent {
}
