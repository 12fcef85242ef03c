/*
 * Base for handlers that decide through canHandle which message ids they take. PushDispatcher
 * registers queues on a handler through addConsumer. PushHandlerRegistry calls subscribe when
 * canHandle accepts an id.
 */
package com.uc.base.push.legacy;

import com.uc.base.misc.ListenerRegistry;
import com.uc.base.push.legacy.queue.PushConsumer;

/**
 * Each subscribe() hands this handler to every PushConsumer that was registered through addConsumer.
 */
public abstract class PushHandler {
    private ListenerRegistry<PushConsumer> events = new ListenerRegistry<>();

    public void subscribe() {
        events.dispatch(new ListenerRegistry.NotifyCallback<PushConsumer>() {
            @Override
            public void onNotify(PushConsumer event) {
                dispatch(event);
            }

            public void dispatch(PushConsumer consumer) {
                consumer.dispatch(PushHandler.this);
            }
        });
    }

    public abstract boolean canHandle(int msgId);

    /**
     * Package-private, so only code in this package, such as PushDispatcher's constructor, can
     * attach consumers.
     */
    void addConsumer(PushConsumer consumer) {
        events.register(consumer);
    }
}
