/*
 * Bus event with no fields; its type alone signals a completed video.
 */
package com.uc.vmlite.entity.event;

public class VideoCompletionEvent implements BaseEvent {
}
