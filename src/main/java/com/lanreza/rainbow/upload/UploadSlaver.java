/*
 * Uploads one file by cutting it into slaverInfo.chunkNumber byte ranges and running one
 * UploadChunkTask per range on the shared executor. At most threadCount tasks run at once; the
 * rest wait in a queue. Each chunk callback frees its slot, starts the next queued task and checks
 * whether every task has finished. That check sets the succeeded or failed state that UploadMaster
 * polls through isEnded and isFailed. Per-chunk progress is summed for the listener, and completed
 * bytes and retry counts accumulate for the master's statistics.
 */
package com.lanreza.rainbow.upload;

import android.util.Log;

import com.lanreza.rainbow.bean.ChunkInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.lanreza.rainbow.log.Logger;
import com.elverix.base.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

public class UploadSlaver {
    // 初始化状态
    private static final int STATE_INIT = 0;
    // 上传中, 至少有一个分块任务正在执行
    private static final int STATE_UPLOADING = 1;
    // 分块任务已停止
    private static final int STATE_DONE_STOPPED = 3;
    // 所有上传chunk任务执行完成，所有chunk任务上传成功
    private static final int STATE_DONE_SUCCEED = 4;
    // 所有上传chunk任务执行完成，但任意chunk任务上传失败
    private static final int STATE_DONE_FAILED = 5;

    private UploadSlaverInfo slaverInfo;
    private Executor executor;
    /**
     * Tasks waiting for a free slot, in chunk order.
     */
    private Queue<UploadChunkTask> pendingUploaders;
    private int threadCount;

    /**
     * Every task of the current start. Used to judge whether all have finished or succeeded, and
     * to collect error text.
     */
    private final List<UploadChunkTask> chunkUploaders;
    /**
     * Tasks handed to the executor and not yet reported. Its size caps how many run at once, and
     * its monitor is the outer lock in startNextChunk.
     */
    private final Map<ChunkInfo, UploadChunkTask> runningUploaders;

    /**
     * Bytes reported by finished chunk callbacks, whether the chunk succeeded or failed.
     */
    private long completedLength;
    private int chunkRetries;
    private UploadSlaverListener listener;

    private int state = STATE_INIT;

    private String message;

    private long totalLength;
    private long progressLength;

    /**
     * Latest byte count per chunk. progressLength is recomputed as the sum of its values on every
     * update.
     */
    private Map<ChunkInfo, Long> chunkProgress;

    public interface UploadSlaverListener {
        void onProgress(long total, long progress);
    }

    public UploadSlaver(UploadSlaverInfo uploadSlaverInfo, Executor executor) {
        this.slaverInfo = uploadSlaverInfo;
        this.executor = executor;
        chunkUploaders = new ArrayList<>();
        runningUploaders = new HashMap<>();
        pendingUploaders = new LinkedList<>();
        chunkProgress = new HashMap<>();
    }

    /**
     * Ignored while uploading or after success; after failure or stop it rebuilds from scratch.
     * The file size is re-read, and the task lists, progress and counters are reset before new
     * tasks are queued, so tasks from an earlier start are not counted.
     */
    public void start() {
        if (state == STATE_UPLOADING || state == STATE_DONE_SUCCEED) {
            return;
        }

        slaverInfo.fileSize = new File(slaverInfo.filePath).length();
        List<ChunkInfo> chunkInfos = createChunks();
        synchronized (runningUploaders) {
            runningUploaders.clear();
        }
        synchronized (pendingUploaders) {
            pendingUploaders.clear();
        }
        synchronized (chunkUploaders) {
            chunkUploaders.clear();
        }
        synchronized (chunkProgress) {
            chunkProgress.clear();
            progressLength = 0;
        }

        completedLength = 0;
        chunkRetries = 0;
        totalLength = slaverInfo.fileSize;
        // The state becomes uploading before any task is queued, because enqueueChunk may start
        // tasks at once.
        changeState(STATE_UPLOADING);

        for (ChunkInfo info : chunkInfos) {
            UploadChunkTask uploader = new UploadChunkTask(info);
            uploader.setListener(chunkListener);
            // Each enqueue tries to start a task, so the first threadCount chunks begin during
            // this loop.
            enqueueChunk(uploader);
        }
    }

    /**
     * Stops only running tasks; queued ones stay in pendingUploaders.
     */
    public void stop(boolean wait) {
        synchronized (runningUploaders) {
            for (Map.Entry<ChunkInfo, UploadChunkTask> entry : runningUploaders.entrySet()) {
                UploadChunkTask task = entry.getValue();
                task.stop(wait);
            }
        }
    }

    public void setListener(UploadSlaverListener listener) {
        this.listener = listener;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getProgressLength() {
        return progressLength;
    }

    public int getChunkRetries() {
        return chunkRetries;
    }

    public synchronized boolean isFailed() {
        return state == STATE_DONE_FAILED;
    }

    public synchronized boolean isEnded() {
        return state == STATE_DONE_FAILED || state == STATE_DONE_SUCCEED;
    }

    public String getMessage() {
        return message;
    }

    public long getCompletedLength() {
        return completedLength;
    }

    private void enqueueChunk(UploadChunkTask chunk) {
        synchronized (pendingUploaders) {
            pendingUploaders.add(chunk);
        }
        synchronized (chunkUploaders) {
            chunkUploaders.add(chunk);
        }
        startNextChunk();
    }

    /**
     * Locks runningUploaders, then pendingUploaders, so the size check and the poll act as one
     * step. With threadCount 0 or less, nothing starts.
     */
    private void startNextChunk() {
        UploadChunkTask task;
        synchronized (runningUploaders) {
            if (runningUploaders.size() >= threadCount) {
                return;
            }
            synchronized (pendingUploaders) {
                task = pendingUploaders.poll();
            }
            if (task == null) {
                return;
            }
            runningUploaders.put(task.getTask(), task);
        }
        executor.execute(task);
    }

    /**
     * Splits fileSize into chunkNumber ranges of fileSize / chunkNumber bytes, with the remainder
     * on the last. For 10 bytes and 3 chunks, the ranges start at 0, 3 and 6 with sizes 3, 3 and
     * 4. A chunkNumber of 0 or less yields no chunks.
     */
    private List<ChunkInfo> createChunks() {
        List<ChunkInfo> chunkInfos = new ArrayList<>();
        if (slaverInfo.chunkNumber > 0) {
            long chunkSize = slaverInfo.fileSize / slaverInfo.chunkNumber;
            long offset = 0;
            for (int i = 0; i < slaverInfo.chunkNumber; ++i) {
                ChunkInfo info = new ChunkInfo();
                info.uploadUrl = slaverInfo.uploadUrl;
                // Token i must exist for chunk i; the list comes from the master's token response.
                info.uploadFileToken = slaverInfo.uploadChunkToken.get(i);
                info.mimeType = slaverInfo.mimeType;
                info.filePath = slaverInfo.filePath;
                info.fileStart = offset;
                if (i == slaverInfo.chunkNumber - 1) {
                    // the last chunk
                    info.chunkSize = slaverInfo.fileSize - info.fileStart;
                } else {
                    info.chunkSize = chunkSize;
                }
                info.endOffset = info.chunkSize + offset;
                // Each chunk's MD5 covers only its own byte range.
                info.chunkMd5 = Md5Utils.getFileMd5(slaverInfo.filePath, offset, info.chunkSize);
                info.extParams = slaverInfo.extRequestParam;

                offset += info.chunkSize;
                chunkInfos.add(info);
            }
        }
        return chunkInfos;
    }

    private UploadChunkTask.ChunkProgressListener chunkListener = new UploadChunkTask.ChunkProgressListener() {
        @Override
        public void onProgress(ChunkInfo info, long total, long progress) {
            // Replaces this chunk's previous count and re-sums all chunks, so repeated reports
            // from one chunk are not added twice.
            synchronized (chunkProgress) {
                chunkProgress.put(info, progress);

                progressLength = 0;
                for (Map.Entry<ChunkInfo, Long> entry : chunkProgress.entrySet()) {
                    progressLength += entry.getValue();
                }

                if (listener != null) {
                    listener.onProgress(totalLength, progressLength);
                }
            }
        }

        @Override
        public void onSuccess(ChunkInfo info, long completed) {
            // Frees the slot and starts the next queued task before judging the outcome, so
            // threadCount tasks keep running while chunks remain.
            synchronized (runningUploaders) {
                runningUploaders.remove(info);
            }
            startNextChunk();

            // Success requires every task's getState() to equal 3. If all tasks have finished but
            // not all meet that, the file is marked failed.
            if (allChunksSucceeded()) {
                changeState(STATE_DONE_SUCCEED);
            } else if (allChunksDone()) {
                changeState(STATE_DONE_FAILED);
            }

            synchronized (UploadSlaver.this) {
                completedLength += completed;
                chunkRetries += info.retryCount;
            }
            synchronized (chunkProgress) {
                // A finished chunk counts its full size, so once every chunk succeeds,
                // progressLength equals totalLength.
                chunkProgress.put(info, info.chunkSize);

                progressLength = 0;
                for (Map.Entry<ChunkInfo, Long> entry : chunkProgress.entrySet()) {
                    progressLength += entry.getValue();
                }
            }

            Logger.debug("Upload", "onUploadChunkSuccess, chunkInfo:" + info + ", uploadedLength:" + completed);
        }

        @Override
        public void onFailure(ChunkInfo info, long completed) {
            // Error text is rebuilt from every task before the state check.
            buildMessage();
            synchronized (runningUploaders) {
                runningUploaders.remove(info);
            }
            startNextChunk();

            // A failed chunk does not end the file early; the failed state is set only once every
            // task has finished.
            if (allChunksDone()) {
                changeState(STATE_DONE_FAILED);
            }

            synchronized (UploadSlaver.this) {
                completedLength += completed;
                chunkRetries += info.retryCount;
            }
            Logger.debug("Upload", "onUploadChunkFailed, chunkInfo:" + info + ", uploadedLength:" + completed);
        }

        @Override
        public void onStopped(ChunkInfo info) {
            Logger.debug("Upload", "onUploadChunkStop, chunkInfo:" + info);
            // The stopped state counts for neither isEnded nor isFailed.
            changeState(STATE_DONE_STOPPED);
        }
    };

    private synchronized void changeState(int changeState) {
        Log.i("Upload", "changeState:" + changeState);
        state = changeState;
    }

    private boolean allChunksDone() {
        synchronized (chunkUploaders) {
            for (UploadChunkTask uploader : chunkUploaders) {
                if (!uploader.isFinished()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts false, so an empty task list does not count as succeeded. Any task whose state
     * differs from 3 also gives false.
     */
    private boolean allChunksSucceeded() {
        synchronized (chunkUploaders) {
            boolean allSucceeded = false;
            for (UploadChunkTask uploader : chunkUploaders) {
                if (uploader.getState() != 3) {
                    allSucceeded = false;
                    break;
                }
                allSucceeded = true;
            }
            return allSucceeded;
        }
    }

    private void buildMessage() {
        synchronized (chunkUploaders) {
            message = "";

            for (UploadChunkTask uploader : chunkUploaders) {
                message += uploader.getErrorMessage();
            }
        }
    }
}
