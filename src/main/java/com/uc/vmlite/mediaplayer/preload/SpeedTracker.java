/*
 * Keeps a short, shared history of per-video speeds and turns it into one weighted prediction.
 * reportSpeed sends a statistics event at once and defers storing the sample through
 * AppGlobals.post to updateSpeed. getSpeed returns -1 while the dynamic-speed switch is off;
 * otherwise it gives a weighted mean of the newest records. pruneExpired runs after every update
 * and before every computation, so computeSpeed never sees more records than there are weights.
 */
package com.uc.vmlite.mediaplayer.preload;

import android.os.Looper;

import com.uc.vmlite.common.AppGlobals;
import com.uc.vmlite.utils.SwitchConfig;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

class SpeedTracker {
    /**
     * One stored measurement: the video it came from, the wall-clock milliseconds when it was
     * stored, and its positive speed.
     */
    private static class Sample {
        String vid;
        long timestamp;    // 记录时间
        int speed;
    }

    private static final int[] weights = {5, 4, 3, 2, 1};       // 各条记录的速度权重，越新的记录权重越高，最多保留与权重个数相同的记录
    /**
     * Newest first, because updateSpeed inserts at index 0; computeSpeed pairs index i with
     * weights[i].
     */
    private static List<SpeedTracker.Sample> records = new ArrayList<>();
    /**
     * Result of the last computeSpeed run, and 0 until one has run; volatile, so getSpeed called
     * off the main looper reads the latest written value.
     */
    private static volatile int cachedSpeed = 0;

    /**
     * 外部调用接口，更新历史播放速度
     *
     * @param speed  播放器统计的速度
     * @param vid    视频ID
     * @param reason 更新原因
     */
    static void reportSpeed(final int speed, final String vid, final String reason) {

        // 打点上报
        PreloadStatistics.reportSpeedUpdated(speed, vid, reason);

        // The statistics call above runs on the caller's thread, while storing the sample is
        // deferred.
        AppGlobals.post(new Runnable() {
            @Override
            public void run() {
                postUpdate(speed, vid, reason);
            }
        });
    }

    private static void postUpdate(final int speed, final String vid, final String reason) {
        updateSpeed(speed, vid, reason);
    }

    /**
     * 获得当前应该预测的速度，可由外部调用
     *
     * @return 当前预测得到的速度，开关未开时返回-1
     */
    static int getSpeed() {
        // 动态速度开关未开时直接返回-1
        if (!SwitchConfig.isVideoDynamicSpeedEnabled()) {
            return -1;
        }

        // 在主线程可直接计算，其他线程通过post异步计算，并直接返回缓存速度
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main looper, the prediction is recomputed synchronously.
            return computeSpeed();
        }

        AppGlobals.post(new Runnable() {
            @Override
            public void run() {
                computeSpeed();
            }
        });

        // Returns the previous computation's value before the posted one runs, so it can lag the
        // newest reports.
        return cachedSpeed;
    }

    /**
     * 更新上一个视频的播放速度
     *
     * @param speed  当前上一个视频的播放速度
     * @param vid    视频VID
     * @param reason 更新原因
     */
    private static void updateSpeed(int speed, String vid, String reason) {
        ViewUtils.ignore("");
        log("update() speed=" + speed + ", vid=" + vid + ", reason=" + reason);

        // Empty video IDs and speeds of zero or below are dropped and leave the history unchanged.
        if (StringUtils.isEmpty(vid) || speed <= 0) {
            return;
        }
        // 查找同vid是否存在，存在则删除对齐更新
        for (SpeedTracker.Sample sample : records) {
            if (sample.vid.equals(vid)) {
                log("update() vid=" + vid + ", update speed from " + sample.speed + " to " + speed);
                records.remove(sample);
                break;
            }
        }

        SpeedTracker.Sample record = new SpeedTracker.Sample();
        record.vid = vid;
        record.timestamp = System.currentTimeMillis();
        record.speed = speed;

        // Index 0 is the newest sample, so it gets the largest weight, 5.
        records.add(0, record);

        // 清除多余的记录和过期数据
        pruneExpired();
    }

    /**
     * 计算当前预测速度
     *
     * @return 当前实时计算得到的速度
     */
    private static int computeSpeed() {
        ViewUtils.ignore("");

        pruneExpired();

        float speed = 0;
        if (!StringUtils.isEmpty(records)) {
            int totalWeight = 0;
            int size = StringUtils.sizeOf(records);
            for (int i = 0; i < size; i++) {
                // Only the first size weights are summed, so the applied weights add up to one.
                // Example: speeds 100 (newest) and 200 give 100*5/9 + 200*4/9 = 144.4.
                totalWeight += weights[i];
            }
            for (int i = 0; i < size; i++) {
                speed += 1.0f * records.get(i).speed * weights[i] / totalWeight;
            }
        }

        // The cast drops the fraction, so 144.4 is stored as 144; with no records the result is 0.
        cachedSpeed = (int) speed;

        return cachedSpeed;
    }

    /**
     * 删除缓存中过期的视频和超过最大记录个数的视频速度
     */
    private static void pruneExpired() {

        long curTime = System.currentTimeMillis();
        int maxSize = StringUtils.sizeOf(weights);

        int size = StringUtils.sizeOf(records);
        List<SpeedTracker.Sample> newRecords = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            SpeedTracker.Sample record = records.get(i);
            // The comparison is strict, so a sample exactly 600000 ms old is dropped.
            if (curTime < record.timestamp + 600000L) {  // 10分钟内的数据认为有效
                newRecords.add(record);
            }
            // Since records is newest first, this keeps the newest unexpired samples, at most
            // weights.length (5), and skips the rest.
            if (StringUtils.sizeOf(newRecords) >= maxSize) {    // 达到权重个数，直接退出
                break;
            }
        }

        records = newRecords;
    }

    private static void log(String text) {
    }
}
