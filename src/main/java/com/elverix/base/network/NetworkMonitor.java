/*
 * Keeps a cached view of whether the device is connected and of its network type, and tells
 * listeners when that changes. Every refresh and listener change is posted to one handler thread,
 * so the cached fields and listener list are only written there. Readers get the cached value at
 * once and queue a refresh that runs at most once per second, while each connectivity broadcast
 * forces a refresh that always notifies. The broadcast receiver is registered when the first
 * listener is added, and only if the application context is available then.
 */
package com.elverix.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.elverix.base.app.AppContext;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.thread.TimedRunnable;
import com.elverix.base.util.ListenerHolder;

/**
 * 共享前一次检测到的结果来判断网络是否可用
 */
class NetworkMonitor {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built monitor to
     * other threads.
     */
    private static volatile NetworkMonitor instance = null;

    private Handler handler;

    private final static String TAG = "VMNetworkMgr";
    // 上一次检测到的网络状态
    private boolean connected = true;
    private int networkType = 6;
    /**
     * 网络状态监听器
     */
    private ListenerHolder<NetworkFacade.NetworkListener> listeners = new ListenerHolder<>();
    /**
     * 触发了push事件后更新 或者 主动调用了接口上次更新超过1000ms
     */
    private long lastRefreshTime = 0;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkMonitor.this.onConnectivityChanged();
            }
        }
    };

    private boolean started = false;

    private NetworkMonitor() {
        handler = ThreadUtils.newHandler(TAG);
    }

    static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    // 添加网络监听器
    void addListener(NetworkFacade.NetworkListener listener) {
        if (listener == null) {
            return;
        }
        // Posting keeps the listener list and the started flag confined to the handler thread.
        handler.post(TimedRunnable.create("VMNetworkMgr.addListener", () -> registerListener(listener)));
    }

    private void registerListener(NetworkFacade.NetworkListener listener) {
        listeners.addListener(listener);
        // Listeners are told of changes as connectivity broadcasts arrive, so the receiver is
        // registered once the first one is added.
        if (!started && AppContext.getContext() != null) {
            AppContext.getContext().registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            started = true;
        }
    }

    int getNetworkType() {
        requestRefresh();
        // Returns the value cached before this call; the refresh just queued only affects later
        // reads.
        return networkType;
    }

    boolean isConnected() {
        requestRefresh();
        return connected;
    }

    private void requestRefresh() {
        handler.post(TimedRunnable.create("VMNetworkMgr.trigger", () -> refreshIfStale()));
    }

    private void refreshIfStale() {
        long current = System.currentTimeMillis();
        // 距上次更新超过1000ms才重新更新
        if (current > lastRefreshTime + 1000L) {
            updateState(false);
            lastRefreshTime = current;
        }
    }

    private void onConnectivityChanged() { // push触发更新
        log("updateAndNotify()");
        // Broadcast-driven refreshes ignore the one-second throttle and do not update
        // lastRefreshTime.
        handler.post(TimedRunnable.create("VMNetworkMgr.update", () -> forceRefresh()));
    }

    private void forceRefresh() {   // 真正更新并通知监听器
        updateState(true);
    }

    private void updateState(boolean notify) {
        try {
            NetworkInfo info = NetworkUtils.getActiveNetworkInfo();
            connected = NetworkUtils.isConnected(info);
            int newType = NetworkUtils.getNetworkType(info);
            // Even a throttled refresh notifies when the type changed. If the lookup throws,
            // connected may already hold the new value while the type stays as before, and no
            // notification is forced.
            if (newType != networkType) {
                networkType = newType;
                notify = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notify) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        log("notify(), connected=" + connected + ", type=" + NetworkUtils.getNetworkTypeName(networkType) + "(" + networkType + ")");
        // Every notification reaches onNetworkChanged; onNetworkTypeChanged hears only of a type
        // other than 1 (no connection), on which UploadImp resumes its failed uploads.
        listeners.notifyListeners((ListenerHolder.ListenerNotifier<NetworkFacade.NetworkListener>) NetworkFacade.NetworkListener::onNetworkChanged);
        if (networkType != 1) {
            listeners.notifyListeners(listener->notifyListener(listener));
        }
    }

    private void notifyListener(NetworkFacade.NetworkListener listener) {
        listener.onNetworkTypeChanged(networkType);
    }

    private static void log(String msg) {
        NetworkUtils.log(msg);
    }
}
