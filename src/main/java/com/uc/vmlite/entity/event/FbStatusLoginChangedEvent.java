package com.uc.vmlite.entity.event;

/**
 * FB 登录状态改变时发送这个消息。
 *
 */
public class FbStatusLoginChangedEvent implements BaseEvent {
}
