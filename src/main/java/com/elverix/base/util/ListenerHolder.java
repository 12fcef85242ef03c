/*
 * Keeps listeners by weak or strong reference and calls a notifier on each live, unremoved one.
 * All list access is synchronized on the list. Removal only flags a slot, and a cleanup task
 * posted to a main-looper Handler later drops flagged slots and slots whose weak referent was
 * collected. Adds requested during a notification are posted to the main thread. recordOp
 * accumulates which thread each kind of call ran on and logs mixed usage.
 */
package com.elverix.base.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenerHolder<LISTENER> {
    public interface ListenerNotifier<LISTENER> {
        void onNotify(LISTENER listener);
    }
    /**
     * The constructor fixes the reference mode once, so only one of the two fields is ever set.
     */
    private class ListenerRef {
        private LISTENER strongRef;
        private WeakReference<LISTENER> weakRef;

        private ListenerRef(LISTENER listener) {
            if (weakRefs) {
                weakRef = new WeakReference<>(listener);
            } else {
                this.strongRef = listener;
            }
        }

        /**
         * Returns null once a weak referent has been collected; cleanup treats such slots as dead.
         */
        private LISTENER get() {
            if (weakRefs) {
                return weakRef == null ? null : weakRef.get();
            } else {
                return strongRef;
            }
        }
    }

    private class ListenerSlot {
        private ListenerRef ref;
        private boolean removed = false;

        private ListenerSlot(LISTENER listener) {
            this.ref = new ListenerRef(listener);
        }
    }

    /**
     * Guarded by its own monitor. Slots are removed only in cleanup, so indexes stay stable during
     * a notification.
     */
    private final List<ListenerSlot> listeners = new ArrayList<>();
    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            cleanup();
        }
    };
    /**
     * Set only while the lock is held, so the only thread that can see it true in addListener is
     * the notifying thread re-entering from a callback.
     */
    private volatile boolean notifying = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean weakRefs;

    public ListenerHolder() {
        this(true);
    }

    /**
     * @param weakRefs 是否以弱引用持有监听器
     */
    public ListenerHolder(boolean weakRefs) {
        this.weakRefs = weakRefs;
    }

    public void addListener(LISTENER listener) {
        recordOp(2);

        synchronized (listeners) {
            // Adding now would change the list while notifyListeners iterates it, so the add is
            // deferred to a later main-thread message.
            if (notifying) {
                handler.post(() -> addListenerOnMain(listener));
            } else {
                addListenerNow(listener);//添加时对其去重
            }
        }
    }

    private void addListenerOnMain(Object listener) {
        addListenerNow((LISTENER)listener);
    }

    /**
     * Flags every slot holding this exact instance; the slots are dropped later by cleanup.
     */
    public void removeListener(LISTENER listener) {
        recordOp(2);

        synchronized (listeners) {//标记删除，由cleanup统一移除
            for (ListenerSlot slot : listeners) {
                if (slot.ref.get() == listener) {
                    slot.removed = true;
                }
            }

            scheduleCleanup();
        }
    }

    public void notifyListeners(ListenerNotifier<LISTENER> notifier) {
        recordOp(0);

        synchronized (listeners) {
            notifying = true;

            try {
                for (ListenerSlot slot : listeners) {
                    LISTENER listener = slot.ref.get();
                    // Slots flagged during this pass are skipped for the rest of the pass.
                    if (!slot.removed && listener != null) {
                        long ts = System.currentTimeMillis();

                        notifier.onNotify(listener);

                        ts = System.currentTimeMillis() - ts;
                        // Logs any single callback that took more than 10 ms.
                        if (ts > 10) {
                            Log.e("ListenerHolder", toString() + ":notify ts " + ts);
                        }
                    }
                }

                scheduleCleanup();
            } finally {
                notifying = false;
            }
        }
    }

    /**
     * Removing before posting collapses a burst of requests into one queued cleanup.
     */
    private void scheduleCleanup() {
        handler.removeCallbacks(cleanupTask);
        handler.post(cleanupTask);
    }

    /**
     * Duplicates are detected by identity among unremoved slots, so re-adding a removed listener
     * creates a fresh slot.
     */
    private void addListenerNow(LISTENER listener) {
        synchronized (listeners) {
            boolean exist = false;
            for (ListenerSlot slot : listeners) {
                if (slot.ref.get() == listener && !slot.removed) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                listeners.add(new ListenerSlot(listener));

                scheduleCleanup();
            }
        }
    }

    private void cleanup() {
        synchronized (listeners) {
            for (Iterator<ListenerSlot> iterator = listeners.iterator(); iterator.hasNext(); ) {
                ListenerSlot slot = iterator.next();

                // 被删除 或 引用为空
                if (slot.removed || slot.ref == null || slot.ref.get() == null) {
                    iterator.remove();//只删除引用
                }
            }
        }
    }

    private int opFlags = 0;

    /**
     * Main-thread calls set bit opFlag+1 and other threads set bit opFlag, so add or remove on
     * main sets 0x08 and notify on a worker sets 0x01. The bits are never cleared, so once both
     * are set every later call logs the error.
     */
    private void recordOp(int opFlag) {
        if (isOnMainThread()) {
            opFlags = opFlags | (0x01 << (opFlag + 1));
        } else {
            opFlags = opFlags | (0x01 << opFlag);
        }

        boolean alterInMain = (opFlags & 0x08) > 0;
        boolean notifyInSecondary = (opFlags & 0x01) > 0;

        if (alterInMain) {
            Log.d("ListenerHolder", toString() + ":add/rm on ui");
        }

        if (notifyInSecondary) {
            Log.d("ListenerHolder", toString() + ":notify on subT");
        }

        if (alterInMain && notifyInSecondary) {
            Log.e("ListenerHolder", toString() +
                    ":bad op found, this listener holder had rm/add op on mainT while had notify op on subT");
        }
    }

    private boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
