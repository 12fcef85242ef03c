package com.uc.vmlite.entity.event;

/**
 * 当用user方信息刷新时，发送这个event
 */
public class UserInfoRefreshEvent implements BaseEvent {
}
