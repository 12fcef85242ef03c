package com.uc.base.push.legacy;

/**
 * What PushDispatcher.start returns for a request: executing it queues the request and sends it
 * through its channel.
 */
public interface PushHandle {
    void execute();
}
