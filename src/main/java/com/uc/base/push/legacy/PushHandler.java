package com.uc.base.push.legacy;

import com.uc.base.misc.ListenerRegistry;
import com.uc.base.push.legacy.queue.PushConsumer;

/**
 * Each subscribe() registers one more callback, and each callback hands the dispatched
 * PushConsumer this handler.
 */
public abstract class PushHandler {
    private ListenerRegistry<PushConsumer> events = new ListenerRegistry<>();

    public void subscribe() {
        events.register(new ListenerRegistry.NotifyCallback() {
            @Override
            public void onNotify(Object event) {
                dispatch((PushConsumer) event);
            }

            public void dispatch(PushConsumer consumer) {
                consumer.dispatch(PushHandler.this);
            }
        });
    }

    public abstract boolean canHandle(int msgId);

    /**
     * Package-private: PushDispatcher calls this with its store while it is being built.
     */
    void dispatch(PushConsumer consumer) {
        events.dispatch(consumer);
    }
}
