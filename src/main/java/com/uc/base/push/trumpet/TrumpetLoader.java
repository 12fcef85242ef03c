/*
 * Connects the request side and the cache side of trumpet pushes for one listener. Trigger events
 * go to a RequestStrategy built with the same listener. Its results come back through the listener
 * and are passed on with deliverResult to TrumpetPushDispatcher. Cache checks run on a separate
 * "check_trumpet" HandlerThread: onCheckRun asks NoticeManager for the latest trumpet and hands it
 * to listener.onTrumpetData.
 */
package com.uc.base.push.trumpet;

import android.os.Handler;
import android.os.HandlerThread;

import com.uc.base.push.TrumpetPushDispatcher;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.notice.NoticeManager;

import java.util.List;

class TrumpetLoader {
    private TrumpetCallback listener;
    private RequestStrategy requestStrategy;
    private Handler handler;

    private Runnable checkTask = this::onCheckRun;

    public interface TrumpetCallback extends RequestStrategy.RequestCallback {
        void onTrumpetData(TrumpetPushData data);
    }

    TrumpetLoader(TrumpetCallback listener) {
        this.listener = listener;
        this.requestStrategy = new RequestStrategy(listener);

        //background thread for cache checks
        HandlerThread handlerThread = new HandlerThread("check_trumpet");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Requests trumpet data; results are delivered to the callback
     * @param triggerKey Triggered event
     */
    void requestTrumpet(String triggerKey) {
        requestStrategy.onTrigger(triggerKey);
    }

    /**
     * Schedules a check of cached data
     */
    void scheduleCheck() {
        // Removing first keeps at most one check queued, possibly behind one that is already
        // running.
        handler.removeCallbacks(checkTask);
        handler.post(checkTask);
    }

    /**
     * send back request result
     */
    void deliverResult(String triggerKey, List<TrumpetPushData> dataList) {
        TrumpetPushDispatcher.dispatch(triggerKey, dataList);
    }

    /**
     * handle displayed information
     */
    void handleTrumpet(TrumpetPushData data) {
        onShown(data);
    }

    private void onCheckRun() {
        NoticeManager
                .getInstance()
                .showLatestTrumpet(pushData -> deliverData(pushData));
    }

    private void deliverData(AbsPushData pushData) {
        // The cast throws ClassCastException if NoticeManager hands over another AbsPushData type.
        TrumpetPushData data = (TrumpetPushData) pushData;
        listener.onTrumpetData(data);
    }

    private void onShown(TrumpetPushData data) {
    }
}
