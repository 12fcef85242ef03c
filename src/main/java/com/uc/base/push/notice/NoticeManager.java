/*
 * Stores push messages in a CacheTable of PushCacheRecord and shows them as notifications. The
 * cache work runs on a single background HandlerThread owned by the lazily created singleton. Most
 * public methods post to mHandler, so queries, saves and deletes run one at a time in the order
 * they were posted, and ShowCallback and LimitCallback are invoked on that worker thread. A push
 * flows from showNotice to handleShow (duplicate check by erase id), then saveNotice, then
 * showNotification, which builds click and delete PendingIntents for PushNotifier. saveNotice also
 * queues a trim that keeps at most 128 records per biz type.
 */
package com.uc.base.push.notice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.uc.base.push.PushConstants;
import com.uc.base.push.PushNotifier;
import com.uc.base.push.PushUtils;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.CommonPushData;
import com.uc.base.push.bean.PermanentPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.provider.CacheTable;
import com.uc.base.push.provider.PushLimiter;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.base.push.style.PushStyle;
import com.uc.base.push.trumpet.TrumpetReporter;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.HandlerUtils;
import com.uc.vmlite.utils.StringUtils;
import com.elverix.base.thread.TimedRunnable;
import com.elverix.base.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoticeManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static NoticeManager sInstance = null;
    private Context mContext;
    private CacheTable<PushCacheRecord> mCacheTable;
    private Handler mHandler;
    /**
     * Its onChange only calls super, so registering it just attaches it to the cache URI, with
     * callbacks delivered on mHandler.
     */
    private ContentObserver mObserver;

    public interface ShowCallback {
        void onShow(AbsPushData msg);
    }

    public interface LimitCallback {
        void onLimit(boolean canShow);
    }

    public static NoticeManager getInstance() {
        if (null == sInstance) {
            synchronized (NoticeManager.class) {
                if (null == sInstance) {
                    sInstance = new NoticeManager();
                }
            }
        }
        return sInstance;
    }

    private NoticeManager() {
        mContext = AppContextProvider.getContext();
        mCacheTable = new CacheTable(PushCacheRecord.class);
        // Background priority, so cache work does not compete with the UI thread.
        HandlerThread handlerThread = new HandlerThread("notice-worker", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // Every Runnable posted to this handler runs serially on the notice-worker thread.
        mHandler = new Handler(handlerThread.getLooper());
        mObserver = new ContentObserver(mHandler) {
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }
        };
    }

    public void registerObserver(Context context) {
        try {
            context.getContentResolver().registerContentObserver(mCacheTable.getUri(), false, mObserver);
        } catch (Throwable th) {
        }
    }

    public void unregisterObserver(Context context) {
        try {
            context.getContentResolver().unregisterContentObserver(mObserver);
        } catch (Throwable th) {
        }
    }

    /**
     * Runs on the worker. Types with no cached record are ignored, and matching records are reset to
     * STATUS_NEW in one updateAll.
     */
    public void markStatus(String... types) {
        mHandler.post(() -> {
            applyStatus(types);
        });
    }

    private void applyStatus(String[] types) {
        List query = mCacheTable.queryByType(types);
        if (null != query && !query.isEmpty()) {
            Iterator it = query.iterator();
            while (it.hasNext()) {
                ((PushCacheRecord) it.next()).setStatus(PushConstants.STATUS_NEW);
            }
            mCacheTable.updateAll(query);
        }
    }

    private void dispatchShow(AbsPushData abstractPushData, ShowCallback cb) {
        mHandler.post(() -> {
            handleShow(abstractPushData, cb);
        });
    }

    private void handleShow(AbsPushData abstractPushData, ShowCallback callback) {
        // Any cached record with the same erase id counts as a duplicate, whatever its biz type;
        // the message is reported and neither saved nor passed to the callback.
        List queryByEraseId = mCacheTable.queryByEraseId(abstractPushData.getEraseId());
        if (!(null == queryByEraseId || queryByEraseId.isEmpty())) {
            NoticeReport.reportDuplicate(abstractPushData);
            return;
        }
        saveNotice(abstractPushData);
        // Only messages still DELIVERED after saving reach the callback, so showNotice produces a
        // notification only for those.
        if (null != callback && abstractPushData.getStatus() == PushConstants.STATUS_DELIVERED) {
            callback.onShow(abstractPushData);
        }
    }

    private boolean isOnWorkerThread() {
        // Lets saveNotice save immediately when already on the worker, as in handleShow, so the
        // save completes before the callback runs.
        return mHandler.getLooper().getThread() == Thread.currentThread();
    }

    private void postToWorker(Runnable task) {
        mHandler.post(task);
    }

    private void saveToCache(AbsPushData abstractPushData) {
        List queryByEraseIdAndType = mCacheTable.queryByEraseIdAndType(abstractPushData.getEraseId(),
            abstractPushData.getBizType());
        // With no record for this erase id and biz type, a new record is saved.
        if (null == queryByEraseIdAndType || queryByEraseIdAndType.isEmpty()) {
            mCacheTable.save(abstractPushData.toCache());
            return;
        }
        PushCacheRecord pushCacheRecord = (PushCacheRecord) queryByEraseIdAndType.get(0);
        // An existing record is overwritten only when it is DELIVERED or READ; any other status,
        // such as the STATUS_NEW set by markStatus, leaves it as it is.
        if (pushCacheRecord.getStatus() == PushConstants.STATUS_DELIVERED || pushCacheRecord.getStatus() == PushConstants.STATUS_READ) {
            mCacheTable.save(abstractPushData.toCache());
        }
    }

    public void saveNotice(AbsPushData absPushData) {
        if (isOnWorkerThread()) {
            saveToCache(absPushData);
        } else {
            postToWorker(() -> saveOnWorker(absPushData));
        }
        // Queued after the save (done or posted), so the trim always sees the newly saved record.
        scheduleTrim(absPushData.getBizType());
    }

    private void saveOnWorker(AbsPushData absPushData) {
        saveToCache(absPushData);
    }

    public void postTrumpetCheck(AbsPushData absPushData) {
        postToWorker(() -> checkTrumpet(absPushData));
    }

    private void checkTrumpet(AbsPushData absPushData) {
        if (absPushData instanceof TrumpetPushData) {
            List saveWithDuplicate = mCacheTable.queryByEraseIdAndType(absPushData.getEraseId(), absPushData.getBizType());
            // An unseen Trumpet message is cached only if its own status is DELIVERED; any other
            // status is dropped without a report.
            if (StringUtils.isEmpty(saveWithDuplicate)) {
                PushCacheRecord record = absPushData.toCache();
                if (record.getStatus() == PushConstants.STATUS_DELIVERED) {
                    mCacheTable.save(record);
                    return;
                }
                return;
            }
            // Duplicates are reported only for biz types 9, 10 and 66; other types are silently
            // ignored.
            if (absPushData.getBizType() == 9 || absPushData.getBizType() == 10 || absPushData.getBizType() == 66) {
                TrumpetPushData trumpetMsg = (TrumpetPushData) absPushData;
                TrumpetReporter.reportSaveFail(trumpetMsg, 2);
                TrumpetReporter.reportDuplicated(trumpetMsg);
            }
        }
    }

    private void cacheOnWorker(AbsPushData abstractPushData) {
        mCacheTable.save(abstractPushData.toCache());
    }

    public void cacheNotice(AbsPushData absPushData) {
        postToWorker(() -> cacheOnWorker(absPushData));
    }

    public void checkLimit(TrumpetPushData trumpetPushData, LimitCallback limitCallback) {
        mHandler.post(() -> checkLimitOnWorker(trumpetPushData, limitCallback));
    }

    private static void checkLimitOnWorker(TrumpetPushData trumpetPushData, LimitCallback cb) {
        if (PushLimiter.isOverLimit(trumpetPushData)) {
            // cacheNotice posts another task, so the over-limit message is stored after this task
            // returns; the callback gets false here and true when under the limit.
            getInstance().cacheNotice(trumpetPushData);
            TrumpetReporter.reportShowFail(trumpetPushData, 2);
            cb.onLimit(false);
            return;
        }
        cb.onLimit(true);
    }

    public void showLatestTrumpet(ShowCallback showCallback) {
        mHandler.post(() -> showTrumpetPair(showCallback));
    }

    private void showTrumpetPair(ShowCallback showCallback) {
        // Takes the first cached record of type 9 or 10 and gives the callback either that record
        // or null.
        PushCacheRecord first = mCacheTable.queryFirstByTypes(
            String.valueOf(9), String.valueOf(10));
        if (first != null) {
            TrumpetPushData trumpetPushData = new TrumpetPushData();
            trumpetPushData.loadCache(first);
            if (showCallback != null) {
                showCallback.onShow(trumpetPushData);
            }
        } else if (showCallback != null) {
            showCallback.onShow(null);
        }
        // Deletes every record of both types after showing at most one, so the remaining cached
        // messages of these types are discarded.
        mCacheTable.deleteByTypes(String.valueOf(9), String.valueOf(10));
    }

    public void showPermanent(ShowCallback showCallback, int bizType) {
        // The work is wrapped in a TimedRunnable with a label and handed to
        // HandlerUtils.postRunnable with the worker handler.
        TimedRunnable timedRunnable = new TimedRunnable(() -> showPermanentOf(bizType, showCallback), "NoticeShowHel:showPermanent()");
        HandlerUtils.postRunnable(mHandler, timedRunnable);
    }

    private void showPermanentOf(int pushType, ShowCallback showCallback) {
        List<PushCacheRecord> query = mCacheTable.queryByType(String.valueOf(pushType));
        // Seconds, used only for the stored time when no record of this type exists.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        if (CommonUtils.isEmpty(query)) {
            mCacheTable.updateTime(String.valueOf(pushType), currentTimeSeconds);
            return;
        }

        List<PermanentPushData> validPushList = new ArrayList<>();
        Iterator it = query.iterator();
        while (it.hasNext()) {
            PermanentPushData permanentPushData = new PermanentPushData();
            permanentPushData.loadCache((PushCacheRecord) it.next());
            if (PushUtils.isWithinShowTime(permanentPushData)) {
                validPushList.add(permanentPushData);
            }
        }

        // Records exist, but none falls within its show time: nothing is shown and the stored time
        // is left unchanged.
        if (CommonUtils.isEmpty(validPushList)) {
            return;
        }
        PermanentPushData showPush = validPushList.get(0);
        if (showCallback != null) {
            showCallback.onShow(showPush);
        }
        // Stores the shown record's createTime parsed as a long, or 0 when it does not parse.
        mCacheTable.updateTime(String.valueOf(pushType), DeviceUtils.parseLongOrDefault(showPush.getCreateTime(), 0L));
    }

    public void showTrumpet66(ShowCallback showCallback) {
        mHandler.post(() -> showTrumpet66Internal(showCallback));
    }

    /**
     * Same as showTrumpetPair but for type 66 alone, and the callback is not called when nothing
     * is cached.
     */
    private void showTrumpet66Internal(ShowCallback showCallback) {
        PushCacheRecord first = mCacheTable.queryFirstByTypes(String.valueOf(66));
        if (first != null) {
            TrumpetPushData trumpetPushData = new TrumpetPushData();
            trumpetPushData.loadCache(first);
            if (showCallback != null) {
                showCallback.onShow(trumpetPushData);
            }
        }
        mCacheTable.deleteByTypes(String.valueOf(66));
    }

    public void showNotice(AbsPushData absPushData) {
        dispatchShow(absPushData, this::showNotification);
    }

    public void showNotification(AbsPushData absPushData) {
        buildNotification(absPushData, notificationId(absPushData.getBizType()));
    }

    private void buildNotification(AbsPushData absPushData, int notificationId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("notice_msg", absPushData);
            Intent intent = new Intent(mContext, EntranceActivity.class);
            intent.setAction("com.uc.vmlite.notice.action.INVOKE");
            intent.putExtras(bundle);
            // The request code is the per-type notification id, so with FLAG_UPDATE_CURRENT a
            // newer message of the same type replaces the extras of the earlier PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
            Intent deleteIntent = new Intent("com.uc.vmlite.notice.action.DELETE");
            // The package restriction keeps the delete broadcast inside this app, where
            // PushReceiver handles the notice delete action.
            deleteIntent.setPackage(mContext.getPackageName());
            deleteIntent.putExtras(bundle);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, notificationId, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
            // An empty tag becomes the notification id as a string, for example "1101" for biz
            // type 1.
            absPushData.setTag(StringUtils.isEmpty(absPushData.getTag()) ? String.valueOf(notificationId) : absPushData.getTag());
            PushStyle style = null;
            if (absPushData.getStyleInfo() != null) {
                style = absPushData.getStyleInfo();
            } else {
                style = buildStyle(absPushData);
            }
            // The callback passed here marks the message as READ and saves it again through
            // onNoticeClicked.
            PushNotifier.showStyledPush(mContext, absPushData, style, pendingIntent, deletePendingIntent, (clickNotification) -> {
                onNoticeClicked(absPushData, clickNotification);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onNoticeClicked(AbsPushData absPushData, boolean clickNotification) {
        sendRefreshBroadcast(absPushData);
        // The show is reported only on the first pass, while the status is still DELIVERED; the
        // status then becomes READ, and saveToCache overwrites the READ or DELIVERED record.
        if (absPushData.getStatus() == PushConstants.STATUS_DELIVERED) {
            NoticeReport.reportShow(absPushData);
        }
        absPushData.setStatus(PushConstants.STATUS_READ);
        saveNotice(absPushData);
    }

    private PushStyle buildStyle(AbsPushData absPushData) {
        // Types 1 and 11 are cast to CommonPushData and get a 40x40 style with its picture; every
        // other type gets a null style.
        if (absPushData.getBizType() == 1 || absPushData.getBizType() == 11) {
            PushStyle pushStyle = new PushStyle();
            pushStyle.pic = ((CommonPushData) absPushData).getPic();
            pushStyle.width = 40;
            pushStyle.height = 40;
            return pushStyle;
        }
        return null;
    }

    private void sendRefreshBroadcast(AbsPushData absPushData) {
        int bizType = absPushData.getBizType();
        // Biz types 14 and 20 to 23 send an "ACTION_RECEIVER_NOTICE" broadcast with no package
        // set.
        if (bizType == 20 || bizType == 21 || bizType == 22 || bizType == 23 || bizType == 14) {
            Intent intent = new Intent();
            intent.setAction("ACTION_RECEIVER_NOTICE");
            mContext.sendBroadcast(intent);
        }
    }

    private void scheduleTrim(int pushType) {
        mHandler.post(() -> trimCache(pushType));
    }

    // Keeps the first 128 cached entries of a type and deletes the rest
    private void trimCache(int pushType) {
        List query = mCacheTable.queryByType(String.valueOf(pushType));
        if (query != null && query.size() > 128) {
            List arrayList = new ArrayList();
            // With 130 records, indices 128 and 129 are collected and deleted in one deleteList
            // call.
            for (int i = 128; i != query.size(); i++) {
                arrayList.add(query.get(i));
            }
            mCacheTable.deleteList(arrayList);
        }
    }


    int notificationId(int pushType) {
        // Gives each biz type a fixed id, for example 1 → 1101 and 66 → 1166, so messages of the
        // same type share one id.
        return pushType + 1100;
    }

}
