/*
 * Groups the queue, handlers, router and channel factory used for one push channel, built through
 * PushDispatcherBuilder. The constructor fills in defaults: a new PushQueue when no store is set,
 * and a DefaultPushHandler when no handler is added. It then registers the store as a consumer on
 * every handler, so a later handler.subscribe reaches that queue. start wraps a request in a new
 * PushTask that the caller must execute.
 */
package com.uc.base.push.legacy;

import com.uc.base.push.legacy.queue.PushQueue;

import java.util.ArrayList;
import java.util.List;

public class PushDispatcher {

    private PushQueue store;
    private final List<PushHandler> handlers = new ArrayList<>();
    private PushRouter router;
    private PushChannel.ChannelFactory factory;

    private PushDispatcher(final PushDispatcherBuilder builder) {
        this.store = builder.store;
        // The builder's list is copied, so later builder calls don't change this dispatcher's
        // handlers.
        if (builder.handlers != null && !builder.handlers.isEmpty()) {
            this.handlers.addAll(builder.handlers);
        }
        this.router = builder.router;
        this.factory = builder.factory;

        // Defaults are applied after copying, so a store set on the builder is kept.
        if (store == null) {
            store = new PushQueue();
        }

        if (handlers.isEmpty()) {
            handlers.add(new DefaultPushHandler());
        }

        // This registration is the link by which PushHandler.subscribe hands a handler to the
        // queue that holds the tasks.
        for (PushHandler handler : handlers) {
            handler.addConsumer(store);
        }
    }

    public PushQueue getStore() {
        return store;
    }

    public PushRouter getRouter() {
        return router;
    }

    public List<PushHandler> getHandlers() {
        return handlers;
    }

    /**
     * Each call makes a new, unstarted task; nothing is sent until execute is called on it.
     */
    public PushHandle start(PushRequest request) {
        return PushTask.create(this, request);
    }

    public PushChannel.ChannelFactory getChannelFactory() {
        return factory;
    }

    public static class PushDispatcherBuilder {
        PushQueue store;
        List<PushHandler> handlers;
        PushRouter router;
        PushChannel.ChannelFactory factory;

        public PushDispatcherBuilder() {

        }

        public PushDispatcherBuilder setStore(PushQueue store) {
            this.store = store;
            return this;
        }

        /**
         * A null handler is dropped but still creates the list, so a builder given only nulls ends
         * up with the default handler.
         */
        public PushDispatcherBuilder addHandler(PushHandler handler) {
            if (handlers == null) {
                handlers = new ArrayList<>();
            }

            if (handler != null) {
                handlers.add(handler);
            }

            return this;
        }

        public PushDispatcherBuilder setRouter(PushRouter router) {
            this.router = router;
            return this;
        }

        public PushDispatcherBuilder setFactory(PushChannel.ChannelFactory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Router and factory are passed through unchecked. PushTask's constructor calls the
         * factory, so it must be set before start is used.
         */
        public PushDispatcher build() {
            return new PushDispatcher(this);
        }
    }
}
