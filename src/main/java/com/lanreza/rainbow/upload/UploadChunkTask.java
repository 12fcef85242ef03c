/*
 * Uploads one chunk of a file as a Runnable state machine: state 1 asks the server how much of the
 * chunk it already holds, state 2 sends the next slice, 3 means the server confirmed the chunk,
 * and 4 means the retry strategy gave up. run() enters state 1, and processState() loops, calling
 * requestChunkInfo() or uploadChunk(). Each of these writes the server's progress into the shared
 * ChunkInfo and picks the next state through setState(). A stop flag, checked between steps, lets
 * another thread end the loop, and a finish latch lets that thread wait for run() to return. When
 * the loop exits it reports success, failure or a stop to the listener.
 */
package com.lanreza.rainbow.upload;

import android.util.Log;

import com.lanreza.rainbow.bean.ChunkInfo;
import com.lanreza.rainbow.retry.ChunkRequestStrategy;
import com.lanreza.rainbow.retry.RetryStrategy;
import com.lanreza.rainbow.log.Logger;
import com.lanreza.rainbow.upload2.HttpException;
import com.lanreza.rainbow.upload2.HttpUploader;
import com.lanreza.rainbow.upload2.UploadParams;
import com.elverix.base.util.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@SuppressWarnings("Duplicates")
public class UploadChunkTask implements Runnable {

    /**
     * onProgress gets the chunk size as total and the chunk bytes sent so far, counting bytes
     * confirmed before this run. onSuccess and onFailure get only the bytes added during this run,
     * which is uploadedSize minus the offset taken at the start.
     */
    public interface ChunkProgressListener {
        void onProgress(ChunkInfo task, long total, long current);

        void onSuccess(ChunkInfo task, long bytesLen);

        void onFailure(ChunkInfo task, long bytesLen);

        void onStopped(ChunkInfo task);
    }

    private ChunkInfo task;
    private ChunkProgressListener listener;
    /**
     * Decides, per request key and result, whether a failed step may be retried; the constructor
     * installs a RetryStrategy.
     */
    private ChunkRequestStrategy chunkRequestStrategy;
    /**
     * Text of the most recent failure, returned by getErrorMessage(); each failure overwrites it
     * and nothing clears it on success.
     */
    private String errorMessage;

    /**
     * Set by stop() and read at the top of each loop pass; nothing clears it, so once set it stays
     * set for the life of this object.
     */
    private final AtomicBoolean stopFlag;
    /**
     * Latch that run() sets after processState() returns, and that stop(true) waits on.
     */
    private final AtomicBoolean finishLock;
    /**
     * 0 before run(), then 1 (get chunk info), 2 (upload a slice), 3 (done) or 4 (failed); guarded
     * by this object's monitor through getState(), setState() and isFinished().
     */
    private int state;
    private long startTime;
    private long startOffset;

    public UploadChunkTask(ChunkInfo task) {
        this.task = task;
        this.chunkRequestStrategy = new RetryStrategy();
        this.stopFlag = new AtomicBoolean(false);
        this.finishLock = new AtomicBoolean(false);
    }

    /**
     * Every retryable result sends the loop back to state 1 to ask the server again, and a 421
     * code first recomputes chunkMd5 from the file range. When the strategy refuses, the task
     * fails with state 4.
     */
    private void onChunkInfoResult(ChunkResult result) {
        if (chunkRequestStrategy.shouldRetry("key_get_chunk_info", result)) {
            task.retryCount++;
            if (result.getCode() == 404) {
                setState(1);
            } else if (result.getCode() == 417) {
                setState(1);
            } else if (result.getCode() == 421) {
                task.chunkMd5 = Md5Utils.getFileMd5(task.filePath, task.fileStart,
                        task.chunkSize);
                setState(1);
            } else {
                setState(1);
            }
        } else {
            setState(4);
        }
    }

    /**
     * Asks the server, with a getchunkinfo form post, how many bytes of this chunk it holds.
     * Status 1 supplies have_upload_size and check_md5, status 0 means nothing is stored yet, and
     * any other status goes to the retry path. Any exception also goes to the retry path, with the
     * HTTP response code when there is one. Such exceptions include a network failure, unparsable
     * JSON or a missing data object under status 1.
     */
    private void requestChunkInfo() {
        int status = -1;
        UploadParams params = new UploadParams();
        params.put("method", "getchunkinfo");
        params.put("upload_file_token", task.uploadFileToken);
        params.putLong("chunk_filesize", task.chunkSize);
        params.put("chunk_md5", task.chunkMd5);

        if (task.extParams != null) {
            for (Map.Entry<String,String> entry : task.extParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        String content = "";
        try {
            content = HttpUploader.getInstance().postForm(task.uploadUrl, params);
            Logger.debug("UploadChunk", "get chunk info response=" + content);
            JSONObject responseJson = new JSONObject(content);
            int checkMd5 = 0;
            status = responseJson.optInt("status");

            if (status == 1) {
                JSONObject dataJson = responseJson.optJSONObject("data");
                task.uploadedSize = dataJson.optLong("have_upload_size");
                checkMd5 = dataJson.optInt("check_md5");
            } else if (status == 0) {
                //chunk info not exist
                task.uploadedSize = 0;
            } else {
                //error
                onChunkInfoResult(ChunkResult.fromStatus(status, 0));
                return;
            }

            // A chunk the server holds in full succeeds only when check_md5 is 1; otherwise
            // uploadedSize is reset and the whole chunk is sent again with a freshly computed
            // hash. Example: chunkSize 524288, have_upload_size 524288 and check_md5 0 give
            // uploadedSize 0 and state 2.
            if (task.uploadedSize >= task.chunkSize) {
                //upload complete
                if(checkMd5 == 1) {
                    setState(3);
                }
                else {
                    //check error, recalc md5 and re-upload
                    task.uploadedSize = 0;
                    try {
                        task.chunkMd5 = Md5Utils.getFileMd5(task.filePath, task.fileStart,
                                task.chunkSize);
                    }
                    catch (Exception e) {
                    }
                    setState(2);
                }
            } else {
                //continue upload
                setState(2);
            }
        } catch (Exception e) {
            errorMessage = "get chunk info failed, response= " + content + ", message:" + Log.getStackTraceString(e);
            Logger.info("UploadChunk", "get chunk info error:" + Log.getStackTraceString(e));
            // code stays 0 unless the exception is an HttpException; status is still -1 if the
            // failure came before the response's status was read.
            int code = 0;
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                code = httpException.getResponseCode();
            }
            onChunkInfoResult(ChunkResult.fromError(status, code, e));
        }
    }

    /**
     * Same retry rule as for chunk info, but under its own strategy key: a retryable result
     * restarts at state 1, a 421 code also recomputes chunkMd5, and a refused retry ends in state
     * 4.
     */
    private void onUploadChunkResult(ChunkResult result) {
        if (chunkRequestStrategy.shouldRetry("key_upload_file_chunk", result)) {
            task.retryCount++;

            if (result.getCode() == 419) {
                setState(1);
            } else if (result.getCode() == 420) {
                setState(1);
            } else if (result.getCode() == 421) {
                task.chunkMd5 = Md5Utils.getFileMd5(task.filePath, task.fileStart,
                        task.chunkSize);
                setState(1);
            } else if (result.getCode() == 422) {
                setState(1);
            } else if (result.getCode() == 423) {
                setState(1);
            } else if (result.getCode() == 417) {
                setState(1);
            } else if (result.getCode() == 300) {
                setState(1);
            } else {
                setState(1);
            }
        } else {
            setState(4);
        }
    }

    /**
     * Sends the next slice of the chunk as a multipart upload. Its length is the remaining bytes
     * capped at maxRequestLength, and it is read from the file at fileStart plus uploadedSize.
     * Example: chunkSize 524288, uploadedSize 200000 and maxRequestLength 131072 leave 324288
     * remaining, so the slice has length 131072 at offset 200000.
     */
    private void uploadChunk() {
        long maxRequestSize = task.maxRequestLength;
        long length = task.chunkSize - task.uploadedSize;
        if (length >= task.maxRequestLength) {
            length = maxRequestSize;
        }

        UploadParams params = new UploadParams();
        params.put("method", "uploadfilechunk");
        params.put("upload_file_token", task.uploadFileToken);
        params.putLong("chunk_filesize", task.chunkSize);
        params.put("chunk_md5", task.chunkMd5);
        params.putLong("offset", task.uploadedSize);
        params.putLong("length", length);

        if (task.extParams != null) {
            for (Map.Entry<String,String> entry : task.extParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        InputStream stream;
        try {
            stream = new FileInputStream(new File(task.filePath));
            // The two skips move the stream to the chunk's start within the file, then past the
            // bytes the server already has.
            if (task.fileStart > 0) {
                stream.skip(task.fileStart);
            }
            if (task.uploadedSize > 0) {
                stream.skip(task.uploadedSize);
            }
        } catch (Exception e) {
            errorMessage = "upload file chunk failed, message:" + Log.getStackTraceString(e);
            Logger.info("UploadChunk", "upload chunk error " + Log.getStackTraceString(e));
            // Failing to open or position the file is reported with status -1001 and no HTTP code,
            // and it goes through the same retry decision as a failed request.
            onUploadChunkResult(ChunkResult.fromError(-1001, 0, e));
            return;
        }
        params.setStream("data", task.filePath, stream, length, task.mimeType);

        String content = "";
        int status = -1;
        try {
            content = HttpUploader.getInstance().uploadMultipart(task.uploadUrl, params,
                    new HttpUploader.ProgressCallback() {
                        @Override
                        public void onProgress(long total, long current) {
                            if (listener != null) {
                                // Progress is mapped onto the whole chunk by adding the bytes
                                // confirmed before this request; for example, uploadedSize 200000
                                // plus current 50000 reports 250000 of 524288.
                                listener.onProgress(task, task.chunkSize, current + task.uploadedSize);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e) {
                        }

                        @Override
                        public boolean onSuccess(String data) {
                            return false;
                        }
                    });
            Logger.debug("UploadChunk", "upload chunk response=" + content);
            JSONObject responseJson = new JSONObject(content);
            status = responseJson.optInt("status");

            if (status == 1) {
                JSONObject dataJson = responseJson.optJSONObject("data");
                // The server's count replaces the local one, so the next slice starts where the
                // server says it stopped.
                task.uploadedSize = dataJson.optLong("have_upload_size");
                int checkMd5 = dataJson.optInt("check_md5");
                // Below chunkSize the loop sends the next slice. A full chunk succeeds only with
                // check_md5 1; on a hash mismatch chunkMd5 is recomputed and the task returns to
                // state 1 to ask the server again.
                if (task.uploadedSize < task.chunkSize) {
                    setState(2);
                } else if (checkMd5 == 1) {
                    setState(3);
                } else {
                    try {
                        task.chunkMd5 = Md5Utils.getFileMd5(task.filePath, task.fileStart,
                                task.chunkSize);
                    } catch (Exception e) {
                    }
                    errorMessage = "upload chunk failed, response:" + content;
                    setState(1);
                }
            } else {
                // A status other than 1 is passed to the retry strategy, which counts a retry or
                // ends in state 4.
                errorMessage = "upload chunk failed, response:" + content;
                onUploadChunkResult(ChunkResult.fromStatus(status, 0));
            }
        } catch (Exception e) {
            errorMessage = "upload file chunk failed, response:" + content + ", message:" + Log.getStackTraceString(e);
            Logger.info("UploadChunk", "error " + Log.getStackTraceString(e));
            int code = 0;
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                code = httpException.getResponseCode();
            }
            onUploadChunkResult(ChunkResult.fromError(status, code, e));
        }
    }

    public void setListener(ChunkProgressListener listener) {
        this.listener = listener;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public synchronized boolean isFinished() {
        return (this.state == 4) || (this.state == 3);
    }

    public synchronized int getState() {
        return this.state;
    }

    /**
     * Only permitted transitions take effect, and any other request is ignored without notice. 2
     * is taken only from 1 or 2, and 1 from 0, 1, 2 or 4 but not from 3; 3 and 4 are taken from
     * any state. So once state 3 is reached, a later setState(1) or setState(2) leaves it at 3.
     */
    private synchronized void setState(int newState) {
        Logger.debug("UploadChunk", "pre-state:" + state + ", change to state:" + newState);
        int preState = this.state;
        switch (newState) {
            case 2:
                if (preState == 1 || preState == 2) {
                    state = newState;
                }
                break;
            case 1:
                if (preState == 0 || preState == 1 || preState == 2 || preState == 4) {
                    state = newState;
                }
                break;
            case 4:
            case 3:
                state = newState;
                break;
        }
    }

    /**
     * Runs one step per pass until a terminal state or a stop. The stop flag is checked before
     * each dispatch, so a stop arriving during a request takes effect after that step returns. It
     * also wins over a state 3 or 4 set by that step.
     */
    private void processState() {
        boolean stop = false;

        while (!stop) {
            synchronized (stopFlag) {
                if (stopFlag.get()) {
                    long costTime = System.currentTimeMillis() - startTime;
                    if(costTime > 0) {
                        // Speed is the bytes sent in this run per second; for example, startOffset
                        // 100000, uploadedSize 600000 and costTime 2000 ms give 250000. The
                        // costTime > 0 check avoids dividing by zero.
                        task.uploadSpeed = (task.uploadedSize - startOffset) * 1000 / costTime;
                    }

                    // costTime is added rather than assigned, so totalTime keeps whatever earlier
                    // runs stored in this ChunkInfo.
                    task.totalTime += costTime;

                    if (listener != null) {
                        listener.onStopped(task);
                    }
                    break;
                }
            }

            int state = getState();
            switch (state) {
                case 1:
                    requestChunkInfo();
                    break;
                case 2:
                    uploadChunk();
                    break;
                case 3:
                {
                    long costTime = System.currentTimeMillis() - startTime;
                    if(costTime > 0) {
                        task.uploadSpeed = (task.uploadedSize - startOffset) * 1000 / costTime;
                    }

                    task.totalTime += costTime;

                    if (listener != null) {
                        listener.onSuccess(task, task.uploadedSize - startOffset);
                    }
                    stop = true;
                }
                break;
                case 4:
                {
                    long costTime = System.currentTimeMillis() - startTime;
                    if(costTime > 0) {
                        task.uploadSpeed = (task.uploadedSize - startOffset) * 1000 / costTime;
                    }

                    task.totalTime += costTime;

                    if (listener != null) {
                        listener.onFailure(task, task.uploadedSize - startOffset);
                    }
                    stop = true;
                }
                break;
            }
        }
    }

    /**
     * Blocks until signalFinish() has run. The flag is checked under the same lock that
     * signalFinish() sets it under, so a finish that happens first is not missed. An interrupt
     * ends the wait early and sets the thread's interrupt status again.
     */
    private void awaitFinish() {
        synchronized (finishLock) {
            if (!finishLock.get()) {
                try {
                    finishLock.wait();
                } catch (InterruptedException e) {
                    Log.e("Upload", Log.getStackTraceString(e));
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void signalFinish() {
        synchronized (finishLock) {
            finishLock.set(true);
            finishLock.notifyAll();
        }
    }

    @Override
    public void run() {
        // Moving from 0 to 1 starts the loop with a chunk info request, so each run reads the
        // server's progress before sending data.
        setState(1);

        startTime = System.currentTimeMillis();
        // startOffset records the bytes already confirmed, so speed and the byte counts passed to
        // listeners cover only this run.
        startOffset = task.uploadedSize;

        processState();

        signalFinish();
    }

    /**
     * Sets the stop flag, which the loop sees between steps; with syn true, the caller then blocks
     * until run() has come back from processState().
     */
    public void stop(boolean syn) {
        synchronized (stopFlag) {
            stopFlag.set(true);
        }

        if (syn) {
            awaitFinish();
        }
    }

    public ChunkInfo getTask() {
        return task;
    }
}
