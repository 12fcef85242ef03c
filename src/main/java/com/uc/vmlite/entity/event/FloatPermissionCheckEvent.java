package com.uc.vmlite.entity.event;

/**
 * 检查 浮窗权限
 *
 */
public class FloatPermissionCheckEvent implements BaseEvent {
}
