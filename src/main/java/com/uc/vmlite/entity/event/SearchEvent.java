package com.uc.vmlite.entity.event;

/**
 * 搜索事件
 *
 */

public class SearchEvent implements BaseEvent {

}
