/*
 * Bus event with a music type string; clickMusicType defaults to zero.
 */
package com.uc.vmlite.entity.event;

/**
 * 显示音乐搜索时携带的信息
 *
 */

public class MusicSearchShowEvent implements BaseEvent{
    public String musicType;
    public int clickMusicType = 0;
}
