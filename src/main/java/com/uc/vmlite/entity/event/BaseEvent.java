package com.uc.vmlite.entity.event;

/**
 * 通过eventbus传递的event的基类
 *
 */

public interface BaseEvent {
}
