/*
 * Popup trigger service. register installs a creator in ServiceRegistry; initialize must run
 * afterwards to start the worker thread and create the listener list, since trigger and
 * addListener both rely on them. trigger hops to the worker thread, which posts to the main
 * handler from AppGlobals. Listeners are added and fired on that main handler.
 */
package com.uc.base.push.popup;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.uc.base.push.popup.PopupTrigger.TriggerListener;
import com.uc.vmlite.common.AppGlobals;
import com.uc.vmlite.service.ServiceCreator;
import com.uc.vmlite.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public class PopupTriggerManager implements PopupTrigger {
    private Handler handler;
    private List<TriggerListener> listeners;

    public static void register() {
        ServiceRegistry.registerCreator(PopupTrigger.class, new ServiceCreator<PopupTrigger>() {
            @Override
            protected PopupTrigger create() {
                return new PopupTriggerManager();
            }
        });
    }

    public static void initialize() {
        // The cast holds only when the registry's service came from the creator installed by
        // register.
        PopupTriggerManager manager = (PopupTriggerManager)ServiceRegistry.getPopupService();
        manager.startHandler();
    }

    public void startHandler() {
        HandlerThread handlerThread = new HandlerThread("handler-pop", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        listeners = new ArrayList<>();
    }

    private void notifyListeners(String source) {
        // The emptiness check runs on the worker thread. A trigger that arrives before a posted
        // addListener has run reaches no listener and is dropped.
        if (listeners.isEmpty()) {
            return;
        }
        AppGlobals.getHandler().post(() -> fireListeners(source));
    }

    private void fireListeners(String source) {
        for(TriggerListener listener: listeners) {
            listener.onTriggered(source);
        }
    }

    private void onTriggerRequested(String source) {
        notifyListeners(source);
    }

    @Override
    public void trigger(String source) {
        postOnWorker(() -> onTriggerRequested(source));
    }

    @Override
    public void addListener(TriggerListener listener) {
        AppGlobals.getHandler().post(() -> addListenerOnMain(listener));
    }

    private void addListenerOnMain(TriggerListener listener) {
        // Null listeners are ignored, so fireListeners never calls a null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void postOnWorker(Runnable r) {
        handler.post(r);
    }
}
