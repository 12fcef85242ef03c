/*
 * Decides when a cached trumpet push is shown as a popup. Checks are driven by screen-on and
 * screen-off broadcasts and by outside onScreenOn calls. A check runs checkTask on the main
 * looper, which asks the listener to look at the cache, and the chosen push comes back through
 * onPushData. From there the push passes the limit check and, if it is a video_detail push, loads
 * its video info. It is dropped when past its end time, otherwise shown through PopupReceiver,
 * after which another check follows 45 s later. Only one checkTask is ever queued, because each
 * post first removes the pending one.
 */
package com.uc.base.push.trumpet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uc.base.push.PushTypes;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.popup.PopupReceiver;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.m.request.VideoInfoRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

class ShowStrategy {

    public interface ShowCallback {
        /**
         * Cached data needs to be checked for display
         */
        void onShowCheck();

        /**
         * Push information waiting to be displayed on the screen
         * @param data push information
         */
        void onShowTrumpet(TrumpetPushData data);
    }

    private Handler handler;
    private Context context;

    private ShowCallback listener;

    private ScreenReceiver2 screenReceiver;

    private int state = 0; //0 initial 1 checked 2 check scheduled 3 screen off 4 screen on
    private boolean checkPending = false;

    private Map<Integer, Integer> retryCounts; //video info load retries per push id

    ShowStrategy(Context context, ShowCallback l) {
        this.context = context;
        this.listener = l;
        this.handler = new Handler(Looper.getMainLooper());
        this.retryCounts = new HashMap<>();
        registerScreenReceiver();
    }

    /**
     * The screen-on broadcast sets state 4 just before this call, so turning the screen on gives a
     * 45 s delay. Calls in states 2 and 3 do nothing, so while the screen is off only the
     * screen-on broadcast restarts checks.
     */
    void onScreenOn() {
        if (state == 0) {
            scheduleShowCheck(0);
        } else if (state == 4) { //screen turned on
            scheduleShowCheck(45 * 1000);
        } else if (state == 1) {
            startCheck();
        }
    }

    private void startCheck() {
        //only one pending check at a time
        if (checkPending) return;
        checkPending = true;

        postCheck(180 * 1000); //3 min
    }

    private void scheduleShowCheck(long delay) {
        state = 2;
        postCheck(delay);
    }

    private void postCheck(long delay) {
        if (AppConfig.debugMode) {
            Log.d("TrumpetShowStrategy", "do post show check with delay " + delay);
        }
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, delay);
    }

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkPending = false;
            state = 1;
            listener.onShowCheck();
        }
    };

    void onScreenOff() {
        if (AppConfig.debugMode) {
            Log.d("TrumpetShowStrategy", "stop trumpet check");
        }
        // Only the queued check is removed; pending video info retries and popup posts still run.
        handler.removeCallbacks(checkTask);
        state = 3;
    }

    void onPushData(TrumpetPushData data) {
        checkLimit(data, canShow -> onLimitChecked(data, canShow));
    }

    private void onLimitChecked(TrumpetPushData data, boolean canShow) {
        // A video_detail push first needs its video info.
        // Refused pushes recheck the cache after 45 s (10 s in debug).
        if (canShow) {
            if (PushTypes.PushTarget.video_detail.name().equals(data.getType())) {
                fetchShowData(data, showCallback); //retrieve relevant data
            } else {
                prepareShow(data, null);
            }
        } else {
            if(AppConfig.debugMode) {
                scheduleShowCheck(10 * 1000);
            } else {
                scheduleShowCheck(45 * 1000);
            }
        }
    }

    private void checkLimit(TrumpetPushData data, NoticeManager.LimitCallback callback) {
        if (data == null) {
            // A null push reports no failure; the other refusals call reportShowFail with a reason
            // code.
            callback.onLimit(false);
            return;
        }

        if (!TrumpetSettings.isTrumpetEnabled()) {
            TrumpetReporter.reportShowFail(data, 4);
            callback.onLimit(false);
            return;
        }

        if (isShownRecently()) {
            // A recent show is reported but does not refuse on its own; the answer comes from
            // NoticeManager.checkLimit.
            TrumpetReporter.reportShowFail(data, 3);
        }

        NoticeManager.getInstance().checkLimit(data, callback);
    }

    private void prepareShow(TrumpetPushData data, UGCVideo ugcVideo) {
        if (ugcVideo != null) {
            ugcVideo.setComment(data.getAbTag());
            ugcVideo.setRecoId(data.getRecoId());
            ugcVideo.setSource("push");
        }

        // An expired push is dropped without scheduling another check.
        if (isExpired(data)) {
            TrumpetReporter.reportExpired(data);
            return;
        }

        // showPopup runs later on the main looper, after this method has returned.
        handler.post(()->showPopup(data, ugcVideo));
    }

    private void showPopup(TrumpetPushData data, UGCVideo ugcVideo) {
            // The check took the push out of the cache, and the popup receiver shows the latest
            // cached trumpet, so the push goes back first.
            NoticeManager.getInstance().cacheNotice(data);
            // On devices matched by isSamsungLollipopMr1 the popup gets no video, as for pushes of
            // other types.
            if (DeviceUtils.isSamsungLollipopMr1()) {
                PopupReceiver.sendNotify(context, data, null);
            } else {
                PopupReceiver.sendNotify(context, data, ugcVideo);
            }

            // The stored time feeds isShownRecently, which treats the next 5 min (10 s in debug)
            // as recent.
            recordShowTime();

            //remove Retry
            retryCounts.remove(data.getId());

            listener.onShowTrumpet(data);
            //check cached data again
            scheduleShowCheck(45 * 1000);
    }

    private boolean isExpired(TrumpetPushData data) {
        long curTs = System.currentTimeMillis() / 1000;
        // showEnd is compared in seconds against the current time in seconds. Null data counts as
        // expired, and a push is still valid in the second equal to its end.
        long endTs = data != null ? data.getShowEnd() : 0;
        return curTs > endTs;
    }

    private void registerScreenReceiver() {
        try {
            // When registration throws, the failure is only logged, and no screen broadcasts drive
            // checks.
            context.registerReceiver(getScreenReceiver(), createScreenFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ScreenReceiver2 getScreenReceiver() {
        if(screenReceiver == null) {
            screenReceiver = new ScreenReceiver2();
        }
        return screenReceiver;
    }

    private IntentFilter createScreenFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        return intentFilter;
    }

    private void fetchShowData(TrumpetPushData data, ShowDataCallback showDataCallback) {
        VideoInfoRequest
                .fetchVideoInfo(data.getKey(), new Callback2() {
                    @Override
                    public void onSuccess(Result result) {
                        UGCVideo ugcVideo = (UGCVideo) result.data;
                        showDataCallback.onDataLoaded(data, ugcVideo);
                    }

                    @Override
                    public void onError(Exception e) {
                        showDataCallback.onDataError(data, e);
                    }
                })
                .execute();
    }

    private ShowDataCallback showCallback = new ShowDataCallback() {
        @Override
        public void onDataLoaded(TrumpetPushData data, UGCVideo ugcVideo) {
            // A video_detail push goes through checkLimit twice, before and after its video loads;
            // a refusal here drops it with no check scheduled.
            checkLimit(data, canShow -> handleLimitResult(data, ugcVideo, canShow));
        }

        private void handleLimitResult(TrumpetPushData data, UGCVideo ugcVideo, boolean canShow) {
            if (!canShow) return; //not allowed to show
            prepareShow(data ,ugcVideo);
        }

        @Override
        public void onDataError(TrumpetPushData data, Exception e) {
            int retryCount;

            // Counts are kept per push id and cleared only when that push is shown. For example,
            // the first three failures post retries 5 s apart; the fourth finds a count of 3 and
            // falls back to a 45 s check. A later load of that id then gets no retries.
            if (retryCounts.get(data.getId()) == null) {
                retryCount = 0;
            } else {
                retryCount = retryCounts.get(data.getId());
            }

            if(retryCount < 3) {
                retryCount++;
                retryCounts.put(data.getId(), retryCount);
                handler.postDelayed(() -> retryShow(data), 5 * 1000);
            } else {
                scheduleShowCheck(45 * 1000);
            }
        }

        private void retryShow(TrumpetPushData data) {
            fetchShowData(data, showCallback);
        }
    };

    private interface ShowDataCallback {
        void onDataLoaded(TrumpetPushData data, UGCVideo ugcVideo);
        void onDataError(TrumpetPushData data, Exception e);
    }

    private class ScreenReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                state = 4;
                onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                state = 3;
                onScreenOff();
            }
        }
    }

    private void recordShowTime() {
        AppPrefs.setLastTrumpetShowTime(System.currentTimeMillis());
    }

    private boolean isShownRecently() {
        long interval;
        if(AppConfig.debugMode) {
            interval = 10 * 1000;
        } else {
            interval = 5 * 60 * 1000;
        }
        // abs makes a stored time up to 5 min in the future count as recent too, for example after
        // the clock is set back.
        return Math.abs(System.currentTimeMillis() - getLastShowTime()) < interval;
    }

    private long getLastShowTime() {
        return AppPrefs.getLastTrumpetShowTime();
    }
}
