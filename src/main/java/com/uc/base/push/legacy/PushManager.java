/*
 * Process-wide singleton that maps channel names to lazily built PushDispatchers. submit reuses or
 * builds the dispatcher for a name, then executes a new task for the request. dispatch forwards a
 * message id to the shared PushHandlerRegistry. postDelayed runs timed work on the manager's own
 * Handler.
 */
package com.uc.base.push.legacy;

import android.os.Handler;

import com.uc.base.push.legacy.queue.ShowablePushQueue;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.thread.TimedRunnable;

import java.util.concurrent.ConcurrentHashMap;

public class PushManager {
    private static final String TAG = "h";
    private static volatile PushManager instance;
    /**
     * Handler from ThreadUtils.newHandler, named "push-manager"; postDelayed queues its runnables
     * here.
     */
    private Handler handler = ThreadUtils.newHandler("push-manager");
    private ConcurrentHashMap<String, PushDispatcher> dispatchers = new ConcurrentHashMap<>();
    private PushHandlerRegistry registry = new PushHandlerRegistry();

    private PushManager() {

    }

    /**
     * Double-checked locking; the volatile field lets another thread see a fully built instance.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }

        return instance;
    }

    public void postDelayed(TimedRunnable runnable, long delayed) {
        handler.postDelayed(runnable, delayed);
    }

    public void submit(String channelName, PushRequest request) {
        PushDispatcher dispatcher = getDispatcher(channelName);
        // Every submit makes and starts a new task, even when the same request is passed twice.
        dispatcher.start(request).execute();
    }

    /**
     * 分发活动事件
     *
     * @param msgId
     */
    public void dispatch(int msgId) {
        // Goes through getInstance(), which returns the same singleton, so it reaches this
        // instance's registry.
        getInstance().getRegistry().dispatch(msgId);
    }

    private PushHandlerRegistry getRegistry() {
        return registry;
    }

    /**
     * Synchronized, so two threads asking for the same new name can't build two dispatchers. A
     * null name throws NullPointerException from ConcurrentHashMap.get.
     */
    private synchronized PushDispatcher getDispatcher(String channelName) {
        PushDispatcher dispatcher = dispatchers.get(channelName);
        if (dispatcher != null) {
            return dispatcher;
        }

        switch (channelName) {
            case "fcm":
            default:
        }

        // Every name gets a ShowablePushQueue, a new PushRouter, one DefaultPushHandler and a
        // factory that makes a new DefaultPushChannel for each task.
        dispatcher = new PushDispatcher.PushDispatcherBuilder()
                .setStore(new ShowablePushQueue())
                .setRouter(new PushRouter())
                .addHandler(new DefaultPushHandler())
                .setFactory(new PushChannel.ChannelFactory() {
                    @Override
                    public PushChannel create(PushHandle task) {
                        return new DefaultPushChannel();
                    }
                })
                .build();

        // Makes the new dispatcher's handlers reachable through dispatch(msgId); the registration
        // itself runs later on the executor.
        for (PushHandler handler : dispatcher.getHandlers()) {
            registry.register(handler);
        }

        dispatchers.put(channelName, dispatcher);

        return dispatcher;
    }
}
