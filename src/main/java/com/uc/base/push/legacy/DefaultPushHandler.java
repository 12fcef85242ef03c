package com.uc.base.push.legacy;

/**
 * The handler every dispatcher gets: it takes each event that PushManager dispatches, so the
 * oldest queued push is routed on every event.
 */
public class DefaultPushHandler extends PushHandler {
    @Override
    public boolean canHandle(int msgId) {
        return true;
    }
}
