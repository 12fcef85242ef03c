package com.uc.vmlite.entity.event;

/**
 * Ins 登录状态改变时发送这个消息。
 */
public class InsStatusLoginChangedEvent implements BaseEvent {
}
