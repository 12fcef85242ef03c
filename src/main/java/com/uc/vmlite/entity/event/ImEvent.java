package com.uc.vmlite.entity.event;

/**
 * IM事件
 *
 */

public class ImEvent implements BaseEvent {
}
