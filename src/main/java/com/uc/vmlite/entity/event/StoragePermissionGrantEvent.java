package com.uc.vmlite.entity.event;

/**
 * 授予存储权限之后发送
 *
 */
public class StoragePermissionGrantEvent implements BaseEvent {
}
