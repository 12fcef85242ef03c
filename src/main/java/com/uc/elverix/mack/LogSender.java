/*
 * Sends log lines through the Sender held by AppContext. Type 0 lines are sent at once, and on
 * failure they join the current batch; type 1 lines are added to currentBatch, which is saved to
 * disk after each add. Every 200 ms on the LogWorker thread, flushPending moves a batch that meets
 * shouldFlush into pendingBatches, and sendNext uploads the head of that queue when the network is
 * connected and the sending flag is clear. Saved batch files are reloaded in the constructor and
 * deleted once an upload succeeds.
 */
package com.uc.elverix.mack;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.uc.elverix.mack.util.IoUtils;
import com.uc.elverix.mack.util.LogDirs;
import com.uc.elverix.mack.util.LogUtils;
import com.uc.elverix.mack.util.NetworkUtils;
import com.uc.elverix.mack.worker.LogWorker;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class LogSender {
    private static final String TAG = "LogSender";

    private File logDir;

    /**
     * Batches waiting for upload, sent from the head; capped at 200 entries by flushPending.
     */
    private LinkedList<LogBatch> pendingBatches; // 准备发送的批量Log列表
    private LogBatch currentBatch; // 当前正在处理的批量的log

    /**
     * Cleared only in the upload callback, which is posted back onto the LogWorker thread.
     */
    private boolean sending = false; // 当前是否正在发送Log数据

    private Runnable flushTask; // 定时发数据的Task，每200ms检查当前批量的Log是否需要flush

    public LogSender(Context context) {
        this.sending = false;
        this.pendingBatches = new LinkedList<>();

        this.flushTask = new Runnable() {
            @Override
            public void run() {
                flushPending();
                // Reposts itself, so the check repeats every 200 ms.
                LogWorker.getInstance().postDelayed(this, 200L);
            }
        };

        // logDir must be set before loadSavedBatches, which lists and creates it.
        logDir = new File(LogDirs.getLogDir(context));

        loadSavedBatches();
        scheduleFlush();
    }

    // 定时执行flush Task
    private void scheduleFlush() {
        LogWorker.getInstance().postDelayed(flushTask, 200L);
    }

    private void uploadBatch(final LogBatch batch, final String logs) {
        // Set before delivery, so sendNext starts no second upload until this result is handled.
        sending = true;
        final LogSender self = this;
        final ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(final boolean result) {
                LogWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            logDebug("success, P size: "
                                    + batch.size() + " data: " + logs);
                            // A failed batch is not queued again in memory; its file stays and is
                            // reloaded the next time a LogSender is constructed.
                            batch.delete(self.logDir); // 删除本地缓存文件
                        } else {
                            logDebug("failed, P size: "
                                    + batch.size() + " data: " + logs);
                        }
                        sending = false;
                    }
                });
            }
        };

        deliver(logs, resultCallback);
    }

    private void sendSingle(final String logs) {
        final LogSender self = this;
        // A single line is wrapped into a JSON array by LogUtils.toJsonArray before delivery.
        deliver(LogUtils.toJsonArray(logs), new ResultCallback() {
            @Override
            public void onResult(final boolean result) {
                LogWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            logDebug("success, P0 data: " + logs);
                        } else {
                            logDebug("failed, P0 data: " + logs);
                            // A failed single line is added to the current batch and saved, so it
                            // goes out with a later batch upload.
                            if (currentBatch == null) {
                                currentBatch = new LogBatch();
                            }
                            saveBatch(currentBatch, logs, self.logDir);
                        }
                    }
                });
            }
        });
    }

    public void log(int type, String logs) {
        switch (type) {
            case 0: // 单个事件记录
                this.sendSingle(logs);
                break;
            case 1:
                if (null == currentBatch) {
                    currentBatch = new LogBatch();
                }
                this.saveBatch(currentBatch, logs, logDir);
                // Checked right after adding, so a batch that reaches 15 lines is queued without
                // waiting for the timer.
                this.flushPending();
                logDebug("send: " + logs);
                break;
            default:
                break;
        }
    }

    private void saveBatch(LogBatch batch, String logs, File logDir) {
        // A line equal to one already in the batch is not added twice, but the file is rewritten
        // anyway.
        if (!batch.contains(logs)) {
            batch.addLog(logs);
        }
        batch.saveTo(logDir); // 保存本地缓存
    }

    private void flushPending() {
        if (null != this.currentBatch) { // 当前批量满足刷新条件时加入待发送列表
            if (this.currentBatch.shouldFlush()) {
                // With 200 batches already pending, the flushing batch is not queued, yet
                // currentBatch is still cleared, leaving its lines only in its file.
                if (this.pendingBatches.size() < 200
                        && !this.pendingBatches.contains(currentBatch)) {
                    this.pendingBatches.add(currentBatch);
                }
                this.currentBatch = null;
            }
        }
        this.sendNext(pendingBatches); // 从中取出第一个批量列表数据进行发送
    }

    private void loadSavedBatches() {
        IoUtils.makeDirs(logDir);
        File[] files = logDir.listFiles();
        if (null == files) {
            return;
        }

        for (File f : files) {
            if (null != f && f.exists() && f.isFile()) {
                LogBatch batch = new LogBatch();
                batch.loadFrom(logDir, f.getName());

                if (0 == batch.size()) {
                    batch.delete(logDir);
                } else {
                    this.pendingBatches.add(batch);
                }
            }
        }
    }

    private void sendNext(List<LogBatch> pending) {
        if (null == pending || 0 == pending.size()) {
            return;
        }
        if (!NetworkUtils.isConnected()) {
            return;
        }
        if (sending) {
            return;
        }
        // The head is removed before uploading, so a failed upload is not retried from this queue.
        LogBatch first = pending.get(0);
        pending.remove(first);
        String logs = LogUtils.toJsonArray(first);
        uploadBatch(first, logs);
    }

    private static void deliver(String str, ResultCallback cb) {
        Sender sender = AppContext.getInstance().getSender();
        // With no Sender or an empty payload, nothing is sent and cb is never called.
        if (sender == null || TextUtils.isEmpty(str)) {
            return;
        }
        Log.d(TAG, "send_log: " + str);
        sender.send(str, cb);
    }


    public static interface Sender {
        public void send(String json, ResultCallback callback);
    }

    public static interface ResultCallback {
        public void onResult(boolean success);
    }

    private void logDebug(String str) {
        Log.d(TAG, str);
    }
}
