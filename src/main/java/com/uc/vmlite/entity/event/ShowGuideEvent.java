package com.uc.vmlite.entity.event;

/**
 * 展示新手引导
 *
 */
public class ShowGuideEvent implements BaseEvent {
}
