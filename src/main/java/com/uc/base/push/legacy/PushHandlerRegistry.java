/*
 * Keeps the known handlers and calls subscribe, for each message id, on every handler whose
 * canHandle accepts it. Both register and dispatch do their work in runnables posted to
 * ScheduledTaskExecutor, so the list is read and changed only inside those runnables.
 */
package com.uc.base.push.legacy;

import com.uc.vmlite.utils.ScheduledTaskExecutor;

import java.util.ArrayList;
import java.util.List;

class PushHandlerRegistry {

    private List<PushHandler> handlers = new ArrayList<>();

    public void register(PushHandler handler) {
        ScheduledTaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A handler already present by equals is not added twice, so the repeated
                // registration in PushManager.getDispatcher adds no duplicates.
                if (!handlers.contains(handler)) {
                    handlers.add(handler);
                }
            }
        });
    }

    void dispatch(int msgId) {
        ScheduledTaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PushHandler handler : handlers) {
                    // A handler that accepts the id gets subscribe called once per dispatch.
                    if (handler.canHandle(msgId)) {
                        handler.subscribe();
                    }
                }
            }
        });
    }
}
