package com.uc.vmlite.entity.event;

/**
 * Tab刷新结束事件
 *
 */
public class TabRefreshDoneEvent implements BaseEvent{
}
