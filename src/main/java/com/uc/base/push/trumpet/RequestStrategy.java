/*
 * Schedules pull requests for trumpet push data on its own HandlerThread, turning trigger events
 * into at most one pending request. onTrigger acts by state: the first trigger schedules the
 * initial request, a trigger during a running request schedules one retry, and a trigger while a
 * timed request waits may pull that request forward. Every finished request reports to the
 * listener and schedules the next timed request with the interval from
 * TrumpetUtils.getPullInterval. This holds on success, on failure and when the request is
 * abandoned for lack of network. All requests go through the single requestTask, and every post
 * removes the one already queued.
 */
package com.uc.base.push.trumpet;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.uc.base.net.model.PullData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.m.request.PingPushRequest;

import java.util.Collections;
import java.util.List;

class RequestStrategy {
    public interface RequestCallback {
        /**
         * Back request push data
         * @param event The event that triggers a request
         * @param dataList push data in batches
         */
        void onRequestResult(String event, List<TrumpetPushData> dataList);

        /**
         * Request error callback
         * @param event The event that triggers a request
         * @param e error cause
         */
        void onRequestError(String event, Exception e);
    }

    /**
     * Sent as the trigger reason. After the first request it becomes "timed_succ" or "timed_fail",
     * and triggers in state 2 do not update it.
     */
    private String lastTrigger = "";

    private int state = 0; //0 initial 1 requesting 2 timed request scheduled 3 first request scheduled

    private Handler handler;
    private RequestCallback listener;

    //a retry is already scheduled while a request is running
    private boolean retryPending = false;

    private Runnable requestTask = () -> runRequest();

    RequestStrategy(RequestCallback listener) {
        HandlerThread handlerThread = new HandlerThread("trumpet_request");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        this.listener = listener;
    }

    private void runRequest() {
        retryPending = false;
        state = 1;
        doRequest(lastTrigger);
    }

    void onTrigger(String trigger) {
        // State 3 (first request waiting) matches no branch, so further triggers are ignored until
        // that request runs.
        if (state == 0) {
            lastTrigger = trigger;

            long delay;
            if (shouldSkip(trigger)) {
                // shouldSkip is true only when the last pull is under 5 min old (30 s in debug),
                // so this delay is positive; a pull 2 min ago gives 3 min.
                delay = remainingDelay();
            } else {
                delay = 2 * 1000; //2s delay
            }

            postRequest(delay);
            state = 3;
        } else if (state == 1){
            // The retry leaves state unchanged. When the running request finishes,
            // scheduleRequest's post removes the queued retry, and retryPending stays true until
            // the next request starts.
            scheduleRetry();
        } else if (state == 2) {
            if (shouldSkip(trigger)) return;
            scheduleRequest(0); //immediate request is triggered entering the request cycle
        }
    }

    private void onTimedSuccess() {
        onTimedResult(false);
    }

    private void onTimedFailure() {
        onTimedResult(true);
    }

    private void onTimedResult(boolean isFailure) {
        long pullInterval = TrumpetUtils.getPullInterval(isFailure);

        //schedule the next timed request
        scheduleRequest(pullInterval);
        lastTrigger = isFailure ? "timed_fail" : "timed_succ";
    }

    private void scheduleRetry() {
        if (retryPending) return; //only one retry at a time

        postRequest(4 * 60 * 1000); //retry in 4 minutes

        retryPending = true;
    }

    private void scheduleRequest(long delay) {
        state = 2;
        postRequest(delay);
    }

    private void postRequest(long delay) {
        if (AppConfig.debugMode) {
            Log.d("TrumpetRequestStrategy", "do post request with delay " + delay);
        }
        // Removing first keeps at most one requestTask queued; a later post replaces an earlier
        // one whatever its delay.
        handler.removeCallbacks(requestTask);
        handler.postDelayed(requestTask, delay);
    }

    private void doRequest(String triggerReason) {
        // Without network the request fails at once on this handler thread, and the next timed
        // request uses the failure interval.
        if (!NetworkUtil.isNetworkAvailable(BaseApplication.getAppContext())) {
            handleError(triggerReason, new RuntimeException("network not connected"));
            return;
        }

        //statistics
        TrumpetReporter.reportRequestTrigger(triggerReason);

        PingPushRequest
                .create(new Callback2(){
                    @Override
                    public void onSuccess(Result result) {
                        if (result == null || result.statusCode != 1
                                || result.data == null) {
                            // A reply without status 1 or data counts as a failed pull and
                            // schedules the next timed pull.
                            handleError(triggerReason, new RuntimeException("invalid pull result"));
                            return;
                        }
                        TrumpetReporter.reportRequestSuccess(triggerReason);
                        handleResult(triggerReason, (List<PullData>) result.data);
                    }

                    @Override
                    public void onError(Exception e) {
                        TrumpetReporter.reportRequestFail(triggerReason, e);
                        handleError(triggerReason, e);
                    }
                })
                .execute();
    }

    private void handleResult(String event, List<PullData> pullDataList) {
        try {
            // A conversion failure still counts as a success: the listener gets an empty list, the
            // last pull time is saved and the success interval follows.
            List<TrumpetPushData> dataList = TrumpetUtils.toTrumpetPushList(pullDataList);
            listener.onRequestResult(event, dataList);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onRequestResult(event, Collections.emptyList()); //empty result
        }

        // Saved for every accepted response. shouldSkip uses it to hold back other triggers for 5
        // min.
        TrumpetUtils.saveLastPullTime();

        //request is completed, the next request timing process starts
        onTimedSuccess();
    }

    private void handleError(String event, Exception e) {
        listener.onRequestError(event, e);

        onTimedFailure();
    }

    private boolean shouldSkip(String trigger) {
        // These two triggers are never held back by the recent-pull rule.
        if (trigger.equals("gcm_on_message") || trigger.equals("main_activity_on_create")) {
            return false;
        }
        return isRecentlyRequested();
    }

    private boolean isRecentlyRequested() {
        long now = System.currentTimeMillis();
        long lastPull = TrumpetUtils.getLastPullTime();
        long interval;
        if (!AppConfig.debugMode) {
            interval = 5 * 60 * 1000;
        } else {
            interval = 30 * 1000;
        }

        // Example: with the last pull 4 min ago outside debug, 240 000 < 300 000, so the pull
        // counts as recent.
        return now - lastPull < interval;
    }

    private long remainingDelay() {
        long time;
        long interval;
        if (AppConfig.debugMode) {
            interval = 30 * 1000;
        } else {
            interval = 5 * 60 * 1000;
        }
        time = TrumpetUtils.getLastPullTime() + interval - System.currentTimeMillis();
        return time;
    }
}
