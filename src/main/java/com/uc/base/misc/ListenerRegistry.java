/*
 * Keeps a set of listeners and notifies them through a caller-supplied callback; listeners are
 * held weakly by default or strongly if the constructor asks for it. All list access synchronizes
 * on the entries list. Unregistering only flags an entry, and a registration that arrives during a
 * dispatch is posted to the main thread, so the list never changes while it is being iterated. A
 * cleanup task posted to the main thread later drops flagged entries and weak entries whose
 * listener has been collected.
 */
package com.uc.base.misc;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenerRegistry<LISTENER> {

    private final List<Entry> entries = new ArrayList<>();

    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable cleanupTask = () -> runCleanup();

    /**
     * The lock is reentrant, so without this flag a register call made from inside a listener on
     * the dispatching thread would add to the list mid-loop.
     */
    private volatile boolean dispatching = false;

    private boolean weakRefs;

    public ListenerRegistry() {
        this(true);
    }

    private void runCleanup() {
        cleanup();
    }

    public ListenerRegistry(boolean holdWeakRef) {
        weakRefs = holdWeakRef;
    }

    public void register(LISTENER listener) {
        synchronized (this.entries) {
            if (dispatching) {
                handler.post(() -> registerOnMain(listener));
            } else {
                addEntry(listener);
            }
        }
    }

    private void registerOnMain(Object listener) {
        synchronized (this.entries) {
            addEntry((LISTENER) listener);
        }
    }

    public void unregister(LISTENER listener) {
        synchronized (this.entries) {

            for (Entry entry : entries) {
                // Matching is by identity, so an equal but distinct object is not unregistered.
                if (entry.holder.get() == listener) {
                    entry.removed = true;
                }
            }

            scheduleCleanup();
        }
    }
    public void dispatch(NotifyCallback<LISTENER> callback) {
        synchronized (entries) {
            this.dispatching = true;

            try {
                for (Entry entry : this.entries) {
                    LISTENER listener = entry.holder.get();
                    if (!entry.removed && listener != null) {
                        callback.onNotify(listener);
                    }
                }

                scheduleCleanup();
            } finally {
                this.dispatching = false;
            }
        }
    }

    private void scheduleCleanup() {
        // Removing any pending post first keeps at most one cleanup queued, however many changes
        // happen before it runs.
        handler.removeCallbacks(cleanupTask);
        handler.post(cleanupTask);
    }

    private void addEntry(LISTENER listener) {
        for (Entry entry : entries) {
            // A listener already held by a live entry is not added twice. A flagged entry does not
            // count, so registering again after unregister adds a fresh entry.
            if (entry.holder.get() == listener && !entry.removed) {
                return;
            }
        }
        entries.add(new Entry(listener));
        scheduleCleanup();
    }

    private void cleanup() {
        synchronized (this.entries) {

            for (Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();) {
                Entry entry = iterator.next();
                if (entry.removed || entry.holder == null || entry.holder.get() == null) {
                    iterator.remove();
                }
            }
        }
    }

    public interface NotifyCallback<LISTENER> {
        void onNotify(LISTENER listener);
    }

    private class Entry {

        private boolean removed = false;

        private ListenerHolder holder;

        private Entry(LISTENER listener) {
            this.holder = new ListenerHolder(listener);
        }
    }

    private class ListenerHolder {

        private WeakReference<LISTENER> weakRef;

        private LISTENER strongRef;

        private ListenerHolder(LISTENER listener) {
            if (weakRefs) {
                weakRef = new WeakReference<>(listener);
            } else {
                this.strongRef = listener;
            }
        }

        private LISTENER get() {

            if (weakRefs) {
                return weakRef == null ? null : weakRef.get();
            } else {
                return strongRef;
            }
        }
    }
}
