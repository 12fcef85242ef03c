/*
 * Singleton that routes push broadcasts by intent action. Most work goes to a "push-notify"
 * HandlerThread, so bundle parsing, cache queries and notice display run off the caller's thread.
 * Notify and permanent-update intents unpack the "pushData" extra and route it by biz type to
 * trumpet, permanent or ordinary notice display. Remove intents save the push back with
 * STATUS_NEW. On screen-on while locked, cached common and trumpet pushes are loaded, filtered,
 * sorted by PushDataComparator and re-shown: the head of each list, or up to two from one list
 * when the other is empty.
 */
package com.uc.base.push.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.CommonPushData;
import com.uc.base.push.bean.PermanentPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.PushConstants;
import com.uc.base.push.PushServicePresenter;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.permanent.PermanentPushManager;
import com.uc.base.push.trumpet.TrumpetSettings;
import com.uc.base.push.trumpet.TrumpetNotifier;
import com.uc.base.push.provider.CacheTable;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.base.push.style.PushStyle;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.service.ServiceRegistry;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.TextFormatUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.StringUtils;
import com.elverix.base.log.Logger;
import com.elverix.base.thread.TimedRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PushPopupManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, whose lock is
     * PushServicePresenter.class rather than this class.
     */
    private static volatile PushPopupManager instance;
    /**
     * Bound to the push-notify looper; every postTask and postDelayed task runs there one at a
     * time in posting order.
     */
    private Handler handler;

    public static PushPopupManager getInstance() {
        if (instance == null) {
            synchronized (PushServicePresenter.class) {
                if (instance == null) {
                    instance = new PushPopupManager();
                }
            }
        }
        return instance;
    }

    private PushPopupManager() {
        // The thread must be started before getLooper is read below.
        HandlerThread thread = new HandlerThread("push-notify", Process.THREAD_PRIORITY_AUDIO);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void dispatchIntent(Context context, Intent intent) {
        // Intents without an action are ignored.
        if (intent == null || StringUtils.isEmpty(intent.getAction())) {
            return;
        }
        switch (intent.getAction()) {
            case "com.uc.vmlite.intent.action.screen.notify":
            case "com.uc.vmlite.intent.action.permanent.update":
                // The logged delay is not applied on this path; the task is posted without delay.
                Logger.logDebug("PopupReceiverPre", intent.getAction() + " :show push delay " + getPopupDelay());
                postTask(() -> handleIntentExtras(context, intent));
                break;
            case "com.uc.vmlite.intent.action.screen.remove":
                postTask(() -> markShownFromIntent(intent));
                break;
            case "com.uc.vmlite.intent.action.float.update":
                // Float updates are forwarded straight to the popup service on the calling thread,
                // not queued on the handler.
                ServiceRegistry.getPopupService().trigger(intent.getAction());
                break;
            case "com.uc.vmlite.intent.action.screen.update":
                // srcAction is turned from null into empty so the equals call in onScreenOn cannot
                // throw.
                onScreenOn(context, TextFormatUtils.nullToEmpty(intent.getStringExtra("srcAction")));
                break;
        }
    }

    private void handleIntentExtras(Context context, Intent intent) {
        handlePushBundle(context, intent.getExtras());
    }

    private void markShownFromIntent(Intent intent) {
        markShown(intent.getExtras());
    }

    public void onScreenOn(Context context, String intentAction) {
        // Continues only for ACTION_SCREEN_ON while the screen is locked; the lock state is read
        // through the app context, not the passed one.
        if (!intentAction.equals(Intent.ACTION_SCREEN_ON) || !DeviceUtils.isScreenLocked(AppContextProvider.getContext())) {
            return;
        }
        postTask(() -> onScreenOnShow(context));
    }

    private void onScreenOnShow(Context context) {
        showTopPopups(context);
    }

    private void postTask(Runnable runnable) {
        handler.post(runnable);
    }

    private void handlePushBundle(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // The extra is cast to AbsPushData, so any other type stored under "pushData" throws
        // ClassCastException.
        AbsPushData data = (AbsPushData) bundle.get("pushData");
        if (data == null) {
            return;
        }
        switch (data.getBizType()) {
            // Biz types 9 and 10 take the trumpet path; the "extra" video is cast to UGCVideo and
            // passed along, possibly null.
            case 9:
            case 10:
                UGCVideo video = (UGCVideo) bundle.get("extra");
                NoticeManager.getInstance()
                        .showLatestTrumpet(trumpetData -> showTrumpetPush(context, video, trumpetData));
                break;
            case 991:
            // Types 99 and 991 are assumed to carry PermanentPushData; the cast fails otherwise.
            case 99:
                handlePermanentPush(context, (PermanentPushData) data);
                break;
            default:
                NoticeManager.getInstance().showNotice(data);
                break;
        }
    }

    private static void showTrumpetPush(Context context, UGCVideo video, AbsPushData data) {
        // Nothing is shown when no trumpet is returned or trumpets are disabled in settings.
        if (data == null || !TrumpetSettings.isTrumpetEnabled())
            return;
        TrumpetNotifier.showPushNotification(context, (TrumpetPushData) data, video);
    }

    private void handlePermanentPush(Context context, PermanentPushData data) {
        // An uncontrolled permanent push is dismissed at once, without asking NoticeManager for
        // cached data.
        if (PermanentPushManager.isUncontrolled(data)) {
            PermanentPushManager.dismissPush(data);
            return;
        }
        NoticeManager.getInstance().showPermanent(cachedData -> onPermanentPushResult(data, context, cachedData), data.getBizType());
    }

    private void onPermanentPushResult(PermanentPushData data, Context context, AbsPushData cachedData) {
        // The same check is repeated once the callback delivers cached data; dismissal then waits
        // getPopupDelay (1000 ms) on the handler thread.
        if (PermanentPushManager.isUncontrolled(data)) {
            postDelayed(() -> dismissPermanentPush(data), getPopupDelay());
        } else {
            PermanentPushManager.showNotification(context, cachedData);
        }
    }

    private static void dismissPermanentPush(PermanentPushData data) {
        PermanentPushManager.dismissPush(data);
    }

    private void markShown(Bundle bundle) {
        if (bundle == null)
            return;
        AbsPushData data = (AbsPushData) bundle.get("pushData");
        if (data == null)
            return;
        // The push from the remove intent is saved back with STATUS_NEW.
        data.setStatus(PushConstants.STATUS_NEW);
        NoticeManager.getInstance().saveNotice(data);
    }

    private void showTopPopups(Context context) {
        List<AbsPushData> pushList = loadCommonPushes();
        List<AbsPushData> trumpetList = loadTrumpetPushes();

        List<AbsPushData> runningNoticeList = new ArrayList<>();
        // Both empty shows nothing; one empty takes the whole other list; both non-empty take the
        // sorted head of each, trumpet first.
        if (trumpetList.isEmpty() && pushList.isEmpty()) {
            return;
        } else if (trumpetList.isEmpty()) {
            runningNoticeList.addAll(pushList);
        } else if (pushList.isEmpty()) {
            runningNoticeList.addAll(trumpetList);
        } else {
            runningNoticeList.add(trumpetList.get(0));
            runningNoticeList.add(pushList.get(0));
        }

        List<AbsPushData> deliverList = new ArrayList<>();
        // The order is reversed and capped at two. Trumpet T and common C give [T, C], delivered
        // as [C, T]; a lone common list [A, B, C] delivers [B, A] and drops C.
        if (runningNoticeList.size() >= 2) {
            deliverList.add(runningNoticeList.get(1));
            deliverList.add(runningNoticeList.get(0));
        } else {
            deliverList.add(runningNoticeList.get(0));
        }
        showPushList(context, deliverList);
    }

    private List<AbsPushData> loadTrumpetPushes() {
        // Trumpets (type "9") are also filtered to their active time window before sorting; common
        // pushes below are not time-filtered.
        List<AbsPushData> actualList = filterActivePushes(toPushDataList(new CacheTable(PushCacheRecord.class)
                .queryByType(String.valueOf(9))));
        if (!actualList.isEmpty()) {
            Collections.sort(actualList, new PushDataComparator());
        }
        return actualList;
    }

    private List<AbsPushData> loadCommonPushes() {
        // Common pushes cover cached types 1, 21, 20, 22 and 23.
        List<AbsPushData> actualList = toPushDataList(new CacheTable(PushCacheRecord.class)
                .queryByType(String.valueOf(1),
                        String.valueOf(21),
                        String.valueOf(20),
                        String.valueOf(22),
                        String.valueOf(23)));
        if (!actualList.isEmpty()) {
            Collections.sort(actualList, new PushDataComparator());
        }
        return actualList;
    }

    private void showPushList(Context context, List<AbsPushData> list) {
        for (AbsPushData absPushData : list) {
            // The style is adjusted before each show, so it is used in the form applyPopupStyle
            // leaves it.
            applyPopupStyle(absPushData);
            if (absPushData instanceof TrumpetPushData) {
                TrumpetNotifier.showPushNotification(context, (TrumpetPushData) absPushData, null);
            } else {
                NoticeManager.getInstance().showNotification(absPushData);
            }
        }
    }

    private void applyPopupStyle(AbsPushData absPushData) {
        // Delivered pushes keep their style; every other push gets the default show type with
        // floating turned off, changing the style object held by the push.
        if (absPushData.getStatus() == PushConstants.STATUS_DELIVERED)
            return;
        PushStyle styleInfo = absPushData.getStyleInfo();
        if (styleInfo == null)
            return;
        styleInfo.showType = PushStyle.SHOW_TYPE_DEFAULT;
        styleInfo.showFloat = false;
    }

    private List<AbsPushData> filterActivePushes(List<AbsPushData> pushList) {
        List<AbsPushData> actualList = new ArrayList<>();
        if (pushList == null || pushList.isEmpty())
            return actualList;
        final long now = System.currentTimeMillis();
        for (AbsPushData item : pushList) {
            // Non-trumpet items are dropped even if the query returned them.
            if (!(item instanceof TrumpetPushData))
                continue;
            // The window is half-open: with begin 100 and end 200 seconds, now 150000 ms is kept,
            // while now 200000 ms is dropped.
            TrumpetPushData trumpetPushData = (TrumpetPushData) item;
            // showBegin and showEnd are in seconds, so both are scaled by 1000.
            if (trumpetPushData.getShowEnd() * 1000L > now && trumpetPushData.getShowBegin() * 1000L <= now) {
                actualList.add(item);
            }
        }
        return actualList;
    }

    private List<AbsPushData> toPushDataList(List<PushCacheRecord> records) {
        List<AbsPushData> pushDataList = new ArrayList<AbsPushData>();
        // Null or empty query results give an empty list, never null.
        if (records == null || records.isEmpty())
            return pushDataList;
        for (PushCacheRecord record : records) {
            AbsPushData pushData = createPushData(record);
            // Records whose type createPushData does not handle come back null and are dropped.
            if (pushData != null) {
                pushDataList.add(pushData);
            }
        }
        return pushDataList;
    }

    private AbsPushData createPushData(PushCacheRecord record) {
        // Types 1 and 20 to 23 become CommonPushData and 9 becomes TrumpetPushData; the erase id
        // is set only after the record is loaded into the object.
        switch (record.getType()) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 1: {
                CommonPushData pushData = new CommonPushData();
                pushData.loadCache(record);
                pushData.setEraseId(pushData.generateEraseId());
                return pushData;
            }
            case 9: {
                TrumpetPushData pushData = new TrumpetPushData();
                pushData.loadCache(record);
                pushData.setEraseId(pushData.generateEraseId());
                return pushData;
            }
            default:
                return null;
        }
    }

    private int getPopupDelay() {
        // A fixed 1000 ms, used by postDelayed for permanent-push dismissal and in the dispatch
        // log.
        return 1000;
    }

    private void postDelayed(Runnable proc, int delay) {
        // The task is wrapped in a labelled TimedRunnable before being posted to the push-notify
        // handler with the given delay.
        TimedRunnable timedRunnable = new TimedRunnable(proc, "PopupReceiverPre:executeDelay()");
        handler.postDelayed(timedRunnable, delay);
    }

    /**
     * Raw Comparator: compare casts both arguments, so anything other than AbsPushData throws
     * ClassCastException.
     */
    public static class PushDataComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareData((AbsPushData) o1, (AbsPushData) o2);
        }

        public int compareData(AbsPushData o1, AbsPushData o2) {
            // Equal DELIVERED status orders oldest first within a biz type; equal READ status
            // orders newest first. Any other pair sorts by the difference of status values, so the
            // lower status comes first.
            if (o1.getStatus() == o2.getStatus() && o1.getStatus() == PushConstants.STATUS_DELIVERED) {
                return compareByCreateTimeAsc(o1, o2);
            } else if (o1.getStatus() == o2.getStatus() && o1.getStatus() == PushConstants.STATUS_READ) {
                return compareByCreateTimeDesc(o1, o2);
            }
            return o1.getStatus() - o2.getStatus();
        }

        private int compareByCreateTimeAsc(AbsPushData o1, AbsPushData o2) {
            if (o1.getBizType() == o2.getBizType()) {
                // Create times go through valueOrDefault with 0L before comparison; different biz
                // types fall back to priority.
                return Long.compare(DeviceUtils.valueOrDefault(o1.getCreateTime(), 0L), DeviceUtils.valueOrDefault(o2.getCreateTime(), 0L));
            }
            // Priorities are non-negative, so the subtraction cannot overflow even with
            // Integer.MAX_VALUE; e.g. type 9 (0) against 22 (1) gives -1, putting the trumpet
            // first.
            return getBizPriority(o1.getBizType()) - getBizPriority(o2.getBizType());
        }

        private int compareByCreateTimeDesc(AbsPushData o1, AbsPushData o2) {
            if (o1.getBizType() == o2.getBizType()) {
                long o1T = DeviceUtils.valueOrDefault(o1.getCreateTime(), 0L);
                long o2T = DeviceUtils.valueOrDefault(o2.getCreateTime(), 0L);
                // Arguments are swapped relative to the ascending case so newer pushes sort first.
                return Long.compare(o2T, o1T);
            }
            return getBizPriority(o1.getBizType()) - getBizPriority(o2.getBizType());
        }

        // Lower value means higher display priority.
        private int getBizPriority(int bizType) {
            // Resulting order: 9, 22, 21, 23, 20, 1, then any other type last.
            switch (bizType) {
                case 22:
                    return 1;
                case 21:
                    return 2;
                case 23:
                    return 3;
                case 9:
                    return 0;
                case 20:
                    return 4;
                case 1:
                    return 5;
                default:
                    // 业务优先级无效
                    return Integer.MAX_VALUE;
            }
        }
    }
}
