/*
 * Base class for a periodic pull loop that runs on its own Handler thread; subclasses supply the
 * request and the timing values. pull(source) posts an immediate message, which dispatchMessage
 * turns into a fetch only when more than getTimeoutMs has passed since the last pull, while ping
 * and fail messages always fetch. After each attempt the callback schedules the next step: a ping
 * after the interval on success, a delayed fail retry while retries remain, or a ping when offline
 * or out of retries. lastPullTime, retryCount and the handler carry state between these steps.
 */
package com.uc.base.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.uc.base.net.model.PullResponse;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.TextFormatUtils;
import com.elverix.base.network.NetworkFacade;
import com.elverix.base.thread.ThreadUtils;

public abstract class PullScheduler {

    /**
     * Message codes double as queue keys: each kind is removed before it is re-sent, so at most
     * one message of each kind is pending.
     */
    protected static final int MSG_REQUEST_SOURCE = 1;
    protected static final int MSG_REQUEST_PING = 2;
    protected static final int MSG_REQUEST_FAIL = 3;
    protected static final String KEY_REQUEST_SOURCE = "source";

    private long lastPullTime;
    private int retryCount;
    private Handler handler;

    protected PullScheduler() {
        getHandler();
    }

    public interface PullCallback {
        void onSuccess(PullResponse result);

        void onFailure(Exception e);
    }

    public void pull(String source) {
        // Dropping any pending source request means repeated pull calls before the handler runs
        // leave only the latest source queued.
        handler.removeMessages(MSG_REQUEST_SOURCE);
        sendSourceRequest(MSG_REQUEST_SOURCE, source, 0);
    }

    private void scheduleFailRetry(String sourceValue) {
        handler.removeMessages(MSG_REQUEST_FAIL);
        sendSourceRequest(MSG_REQUEST_FAIL, sourceValue, getFailRetryDelayMs());
    }

    private void schedulePing(String sourceValue) {
        handler.removeMessages(MSG_REQUEST_PING);
        sendSourceRequest(MSG_REQUEST_PING, sourceValue, getIntervalMs());
    }

    protected void dispatchMessage(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case MSG_REQUEST_SOURCE: {
                String source = TextFormatUtils.nullToEmpty(bundle.getString(KEY_REQUEST_SOURCE));
                // A source request inside the timeout window is dropped without rescheduling, and
                // any pending ping or fail message stays queued. lastPullTime starts at 0, so the
                // first request sees the whole clock value as elapsed time and passes.
                if (!isPullDue()) {
                    return;
                }
                doPull(source);
            }
            break;
            // Fail and ping messages skip the due check and use fixed labels instead of the stored
            // source.
            case MSG_REQUEST_FAIL: {
                doPull("request_source_fail");
            }
            break;
            case MSG_REQUEST_PING: {
                doPull("request_source_ping");
            }
            break;
        }
    }

    protected void sendSourceRequest(int what, String sourceValue, long delay) {
        Message msg = getHandler().obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_SOURCE, sourceValue);
        // The message actually queued is the one built in scheduleMessage. A delay of 0 sends it
        // at once; a positive delay sends it after that many milliseconds.
        scheduleMessage(what, bundle, delay);
        msg.obj = bundle;
    }

    protected void scheduleMessage(int what, Bundle bundle, long delay) {
        getHandler().removeMessages(what);
        Message msg = getHandler().obtainMessage();
        msg.what = what;
        msg.obj = bundle;
        // dispatchMessage reads the source from the message data
        msg.setData(bundle);
        if (delay > 0) {
            getHandler().sendMessageDelayed(msg, delay);
        } else {
            getHandler().sendMessage(msg);
        }
    }

    private long getIntervalMs() {
        if (AppConfig.debugMode) {
            // Debug builds use a fixed 1000*60*30 = 1,800,000 ms (30 minutes) ping interval
            // instead of the subclass value.
            return 1000 * 60 * 30L;
        }
        return getPingIntervalMs();
    }

    private void doPull(String source) {
        // When offline, no request is made and lastPullTime is not updated, so the next source
        // request is still due; a ping is queued to try again after the interval.
        if (!NetworkFacade.isConnected()) {
            schedulePing("request_source_ping");
            return;
        }
        // The pull time is stamped before the request, so a source request arriving while this one
        // is in flight falls inside the timeout window.
        lastPullTime = System.currentTimeMillis();
        requestData(source, new PullCallback() {

            @Override
            public void onSuccess(PullResponse result) {
                resetRetry();
                schedulePing("request_source_ping");
            }

            @Override
            public void onFailure(Exception e) {
                // retryCount starts at 0 and is refilled to getRetryLimit only by a success, so
                // before any success a failure drops it below zero and goes straight to a ping.
                // After a success with limit 3, the first two failures schedule retries at counts
                // 2 and 1, and the third falls back to a ping.
                if (decrementRetry()) {
                    scheduleFailRetry("request_source_fail");
                    return;
                }
                schedulePing("request_source_ping");
            }
        });
    }

    private boolean decrementRetry() {
        retryCount -= 1;
        return retryCount > 0;
    }

    private void resetRetry() {
        retryCount = getRetryLimit();
    }

    private boolean isPullDue() {
        return System.currentTimeMillis() - lastPullTime > getTimeoutMs();
    }

    protected Handler getHandler() {
        if (handler == null) {
            // Created on the first call, which the constructor makes, using the looper of a thread
            // named by getSourceName. Every message this handler receives goes to dispatchMessage.
            handler = new Handler(ThreadUtils.startHandlerThread(getSourceName()).getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    PullScheduler.this.dispatchMessage(msg);
                }
            };
        }
        return handler;
    }

    protected abstract void requestData(String source, PullCallback callback);

    protected abstract int getFailRetryDelayMs();

    protected abstract int getRetryLimit();

    protected abstract int getPingIntervalMs();

    protected abstract int getTimeoutMs();

    protected abstract String getSourceName();

}
