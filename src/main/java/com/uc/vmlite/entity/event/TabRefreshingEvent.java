package com.uc.vmlite.entity.event;

/**
 * Tab刷新开始事件
 *
 */
public class TabRefreshingEvent implements BaseEvent{
}
