/*
 * Runs one request through a dispatcher. execute enqueues the task in the dispatcher's store, then
 * sends the request through the task's own channel. complete cancels the channel and routes the
 * request, at most once. The started and done flags guard against repeated calls, and nothing here
 * synchronizes them.
 */
package com.uc.base.push.legacy;

public class PushTask implements PushHandle {

    private PushDispatcher dispatcher;

    private PushRequest request;

    private boolean done;

    private boolean started;

    private PushChannel channel;

    public static PushTask create(PushDispatcher dispatcher, PushRequest request) {
        return new PushTask(dispatcher, request);
    }

    private PushTask(PushDispatcher dispatcher, PushRequest request) {
        this(dispatcher, request, false);
    }


    private PushTask(PushDispatcher dispatcher, PushRequest request, boolean isDone) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.done = isDone;
        this.started = false;
        // The channel is made during construction from the dispatcher's factory, so that factory
        // must be set.
        this.channel = dispatcher.getChannelFactory().create(this);
    }

    public PushRequest getRequest() {
        return request;
    }

    @Override
    public void execute() {
        // A second execute does nothing, so the task is enqueued and sent only once.
        if (started) {
            return;
        }

        started = true;
        dispatcher.getStore().enqueue(this);
        channel.send(getRequest());
    }

    public void cancel() {
        // Hands the adapter to the channel's attach and changes neither started nor done.
        channel.attach(getRequest().getAdapter());
    }

    public void complete(PushHandler handler) {
        if (done) {
            return;
        }

        channel.cancel(getRequest());
        // done is set only after routing returns, so if route throws, a later complete runs again.
        dispatcher.getRouter().route(getRequest(), handler);
        done = true;
    }

    public boolean isDone() {
        return done;
    }

}
