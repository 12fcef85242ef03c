/*
 * Drives a multi-file chunked upload as a state machine that polls on the thread calling run(). It
 * fetches an upload URL, then a task token with per-chunk tokens, then starts one UploadSlaver per
 * file, asks the server to save the file, and finally posts a log record. Each pass of
 * runStateMachine runs one step for the current state. Step methods move the state through
 * changeState, and failed requests go through ChunkRequestStrategy.shouldRetry, which either
 * repeats the step or ends the upload. Slaver progress is summed across all files for the
 * listener. stop() may be called from another thread; it sets a flag checked at the top of each
 * pass and can block until run() signals completion.
 */
package com.lanreza.rainbow.upload;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lanreza.rainbow.EventTracker;
import com.lanreza.rainbow.UploadSdk;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.lanreza.rainbow.log.Logger;
import com.lanreza.rainbow.retry.ChunkRequestStrategy;
import com.lanreza.rainbow.retry.RetryStrategy;
import com.lanreza.rainbow.upload2.HttpException;
import com.lanreza.rainbow.upload2.HttpUploader;
import com.lanreza.rainbow.upload2.UploadParams;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMaster implements Runnable {
    // 初始状态
    private static final int UPLOAD_STATE_INIT = 0;
    // 需要获取上传地址
    private static final int UPLOAD_STATE_LOAD_UPLOAD_URL = 1;
    // 需要获取上传凭证
    private static final int UPLOAD_STATE_LOAD_UPLOAD_TOKEN = 2;
    // 需要上传分块
    private static final int UPLOAD_STATE_UPLOAD_CHUNKS = 3;
    // 需要调用服务器合并分块
    private static final int UPLOAD_STATE_SAVE_FILE = 4;
    // 需要保存日志
    private static final int UPLOAD_STATE_SAVE_RECORD = 5;
    // 上传失败
    private static final int UPLOAD_STATE_FAILED = 6;
    // 所有分块上传任务执行成功，并且日志上传成功
    private static final int UPLOAD_STATE_SUCCESS = 7;

    /**
     * Shared with the listener. The steps write uploadUrl, taskToken, per-file tokens, retry
     * counts, timing and clientInfos into it as the upload proceeds.
     */
    private UploadMasterInfo masterInfo;
    /**
     * Not used by this class except to hand to each UploadSlaver, which runs its chunk tasks on
     * it.
     */
    private Executor executor;
    /**
     * Decides, from a step name and a ChunkResult, whether a failed request is repeated or ends
     * the upload.
     */
    private ChunkRequestStrategy checker;

    /**
     * Holds one slaver per uploaded file. uploadChunks builds them lazily, and
     * handleSaveFileResult clears them for a re-upload. Adds, clears, stop and the progress sum
     * all lock on this list.
     */
    private List<UploadSlaver> slavers;

    private UploadMasterListener listener;

    /**
     * Wall-clock start recorded in run(). The stop, failure and success branches all measure their
     * duration from it.
     */
    private long startTime;

    /**
     * Used both as a flag and as a monitor. It is set in stop() and read at the top of each
     * state-machine pass.
     */
    private final AtomicBoolean stopped;
    /**
     * Set once the state machine returns. awaitFinish waits on this object's monitor until then.
     */
    private final AtomicBoolean finished;

    /**
     * Current step. It is read and written only through the synchronized getState and changeState.
     */
    private int state = UPLOAD_STATE_INIT;

    /**
     * Last error text, passed to onFailure. Each failing request overwrites it, and so does every
     * hasFailedSlaver poll.
     */
    private String errorMessage;
    /**
     * Number of chunk tasks per file, handed to each slaver. It stays 0 unless setConcurrency is
     * called.
     */
    private int concurrency;

    /**
     * Built in notifyLogResult and serialized into onSuccess.
     */
    private JSONObject resultJson;

    public interface UploadMasterListener {
        void onTokenReady(UploadMasterInfo info);

        void onProgress(UploadMasterInfo info, long totalLength, long progressLength);

        void onSuccess(UploadMasterInfo info, String result);

        void onFailure(UploadMasterInfo info, String error);

        void onStopped(UploadMasterInfo info);
    }

    /**
     * Receives progress from every slaver and reports the sum across all files, not just the file
     * that changed.
     */
    private UploadSlaver.UploadSlaverListener chunkListener = new UploadSlaver.UploadSlaverListener() {

        @Override
        public void onProgress(long total, long progress) {
            // Holding the list lock keeps it from being cleared or extended mid-sum. For two files
            // of 4,000 and 6,000 bytes with 1,000 and 3,000 sent, the listener gets 10,000 and
            // 4,000.
            synchronized (slavers) {
                long totalLength = 0;
                long progressLength = 0;
                for (UploadSlaver up : slavers) {
                    totalLength += up.getTotalLength();
                    progressLength += up.getProgressLength();
                }
                if (listener != null) {
                    listener.onProgress(masterInfo, totalLength, progressLength);
                }
            }
        }
    };

    /**
     * Starts in the init state. Nothing happens until run() moves it to the URL step.
     */
    public UploadMaster(UploadMasterInfo info, Executor executor) {
        this.masterInfo = info;
        this.executor = executor;

        stopped = new AtomicBoolean(false);
        finished = new AtomicBoolean(false);

        checker = new RetryStrategy();

        slavers = new ArrayList<>();
    }

    public void setListener(UploadMasterListener listener) {
        this.listener = listener;
    }

    /**
     * 设置每个文件同时上传的分块数量
     */
    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    /**
     * Stops the running chunk tasks first, then flags the state machine so its next pass reports
     * onStopped and exits. With wait set, it also blocks until run() has returned.
     */
    public void stop(boolean wait) {
        synchronized (slavers) {
            for (int i = 0; i < slavers.size(); i++) {
                UploadSlaver slaver = slavers.get(i);
                slaver.stop(wait);
            }
        }

        // Set under the same monitor the loop checks it under, so the check and the onStopped
        // reporting see one consistent value.
        synchronized (stopped) {
            stopped.set(true);
        }

        // Returns only after signalFinished, or early if the waiting thread is interrupted.
        if (wait) {
            awaitFinish();
        }
    }

    // 处理获取上传地址返回
    private void handleUploadUrlResult(ChunkResult result) {
        // A retry keeps the URL step, so the next loop pass calls requestUploadUrl again.
        // Otherwise the upload moves to the failed state.
        boolean retry = checker.shouldRetry("get_upload_url", result);
        if (retry) {
            ++masterInfo.internalRetryTimes;
            changeState(UPLOAD_STATE_LOAD_UPLOAD_URL);
        } else {
            changeState(UPLOAD_STATE_FAILED);
        }
    }

    private void requestUploadUrl() {
        String url = null;

        UploadParams params = new UploadParams();

        // Only the caller's extra parameters are sent with this request.
        if (masterInfo.extRequestParam != null) {
            for (Map.Entry<String, String> entry : masterInfo.extRequestParam.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        // Stays -1 when the request or JSON parsing throws before a status is read, so the
        // ChunkResult built in the catch carries -1.
        int state = -1;
        String result = "";
        ChunkResult chunkResult;

        try {
            url = UploadSdk.getInstance().getUploadServerUrl();
            result = HttpUploader.getInstance().postForm(url, params);
            JSONObject json = new JSONObject(result);

            // Status 1 means success, and data then holds the URL used by every later request. Any
            // other status goes through the retry check.
            state = json.optInt("status");
            if (state == 1) {
                masterInfo.uploadUrl = json.optString("data");
                changeState(UPLOAD_STATE_LOAD_UPLOAD_TOKEN);
            } else {
                errorMessage = "get upload url failed, return response=" + result;
                chunkResult = ChunkResult.fromStatus(state, 0);
                handleUploadUrlResult(chunkResult);
            }
            // Runs for both outcomes of a parsed response, not only on success.
            logUpload("getUploadUrl url:" + masterInfo.uploadUrl);
        } catch (Exception e) {
            errorMessage = "get upload url failed, response=" + result + ", message=" + e.getMessage();
            Logger.info("UploadMaster", "get upload url error" + e.getMessage());

            // HTTP errors pass their response code to the retry strategy; other exceptions pass 0.
            int resultCode = 0;
            if (e instanceof HttpException) {
                resultCode = ((HttpException)e).getResponseCode();
            }
            chunkResult = ChunkResult.fromError(state, resultCode, e);
            handleUploadUrlResult(chunkResult);
        }
    }

    /**
     * On a retry, some codes first refresh per-file fields. requestUploadToken rebuilds its detail
     * payload from these fields every time, so the next attempt sends the refreshed values.
     */
    private void handleUploadTaskTokenResult(ChunkResult result) {
        boolean retry = checker.shouldRetry("get_upload_task_token", result);
        if (retry) {
            ++masterInfo.internalRetryTimes;
            if (result.getCode() == 412 || result.getCode() == 413) {
                // 上传参数错误，需要重新计算文件大小
                for (Map.Entry<String, UploadSlaverInfo> entry : masterInfo.uploadFiles.entrySet()) {
                    UploadSlaverInfo info = entry.getValue();
                    info.fileSize = new File(info.filePath).length();
                }
            } else if (result.getCode() == 410 || result.getCode() == 411) {
                // 上传参数错误，需要重新计算分块数量
                for (Map.Entry<String, UploadSlaverInfo> entry : masterInfo.uploadFiles.entrySet()) {
                    UploadSlaverInfo info = entry.getValue();
                    // Uses the current fileSize; the size is not re-read from disk here.
                    info.chunkNumber = UploadManager.computeChunkCount(info.fileSize);
                }
            } else if (result.getCode() == 408 || result.getCode() == 409) {
                // 上传参数错误，需要重新获取文件名
                for (Map.Entry<String, UploadSlaverInfo> entry : masterInfo.uploadFiles.entrySet()) {
                    UploadSlaverInfo info = entry.getValue();
                    info.fileName = new File(info.filePath).getName();
                }
            } else if (result.getCode() == 414) {
                // 上传参数错误，需要重新计算MD5
                for (Map.Entry<String, UploadSlaverInfo> entry : masterInfo.uploadFiles.entrySet()) {
                    UploadSlaverInfo info = entry.getValue();
                    info.fileMd5 = Md5Utils.getFileMd5(info.filePath);
                }
            }
            // Every retry path repeats the token step, including codes that refresh nothing.
            changeState(UPLOAD_STATE_LOAD_UPLOAD_TOKEN);
        } else {
            changeState(UPLOAD_STATE_FAILED);
        }
    }

    private void requestUploadToken() {
        // If a token is already set, the request is skipped and the upload goes straight to the
        // chunk step.
        if (!TextUtils.isEmpty(masterInfo.taskToken)) {
            logUpload("getUploadToken upload token:" + masterInfo.taskToken);
            changeState(UPLOAD_STATE_UPLOAD_CHUNKS);
            return;
        }

        UploadParams params = new UploadParams();
        params.put("method", "getuploadtoken");
        String result = "";
        if (masterInfo.uploadFiles != null) {
            // Builds one entry per file with name, chunk count, size and MD5. A file whose entry
            // can't be built is logged and left out.
            JSONArray array = new JSONArray();
            for (Map.Entry<String, UploadSlaverInfo> entry : masterInfo.uploadFiles.entrySet()) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("name", entry.getValue().fileName);
                    json.put("chunk_num", entry.getValue().chunkNumber);
                    json.put("filesize", entry.getValue().fileSize);
                    json.put("md5", entry.getValue().fileMd5);
                    array.put(json);
                } catch (JSONException e) {
                    Logger.info("UploadMaster", "get upload token with error param " + e.getMessage());
                }
            }
            // The JSON array is Base64-encoded with Base64.DEFAULT, which wraps lines, and sent as
            // the detail field.
            params.put("detail", Base64.encodeToString(array.toString().getBytes(), Base64.DEFAULT));
        }

        if (masterInfo.extRequestParam != null) {
            for (Map.Entry<String, String> entry : masterInfo.extRequestParam.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        // -1 marks that no status was parsed, as in requestUploadUrl.
        int state = -1;
        ChunkResult chunkResult;
        try {
            result = HttpUploader.getInstance().postForm(masterInfo.uploadUrl, params);
            Logger.debug("UploadMaster", "get upload token response=" + result);
            JSONObject json = new JSONObject(result);

            state = json.optInt("status");
            if (state == 1) {
                JSONObject data = json.optJSONObject("data");
                // If data is absent, the state stays on the token step and the next pass sends the
                // request again.
                if (data != null) {
                    // saveFile later sends this task_token to have the chunks merged.
                    masterInfo.taskToken = data.optString("task_token");
                    JSONArray detail = data.optJSONArray("detail");
                    if (detail != null) {
                        for (int i = 0; i < detail.length(); ++i) {
                            JSONObject item = detail.getJSONObject(i);
                            // Each returned item is matched to a file by using its name as the key
                            // into uploadFiles. Unmatched names are skipped.
                            UploadSlaverInfo info = masterInfo.uploadFiles.get(item.optString("name"));
                            if (info != null) {
                                // The tokens keep their array order. UploadSlaver.createChunks
                                // takes token i for chunk i, so a file needs at least as many
                                // tokens as chunks.
                                JSONArray uploadTokens = item.optJSONArray("upload_file_token");
                                List<String> tokens = new ArrayList<>();
                                if (uploadTokens != null) {
                                    for (int j = 0; j < uploadTokens.length(); ++j) {
                                        tokens.add(uploadTokens.optString(j));
                                    }
                                }
                                info.uploadChunkToken = tokens;
                            }
                        }
                    }
                    // Listeners see the tokens before any chunk starts.
                    if (listener != null) {
                        listener.onTokenReady(masterInfo);
                    }

                    changeState(UPLOAD_STATE_UPLOAD_CHUNKS);
                }
            } else {
                errorMessage = "get upload token failed, return response=" + result;
                chunkResult = ChunkResult.fromStatus(state, 0);
                handleUploadTaskTokenResult(chunkResult);
            }
        } catch (Exception e) {
            errorMessage = "get upload token failed, response=" + result + ", message=" + e.getMessage();
            Logger.info("UploadMaster", "get upload token error " + e.getMessage());
            int resultCode = 0;
            if (e instanceof HttpException) {
                resultCode = ((HttpException)e).getResponseCode();
            }
            chunkResult = ChunkResult.fromError(state, resultCode, e);
            handleUploadTaskTokenResult(chunkResult);
        }
    }

    private void uploadChunks() {
        // Slavers are created only while the list is empty: on first entry, or after
        // handleSaveFileResult cleared it for a re-upload. Later passes of this step only poll.
        if (masterInfo.uploadFiles != null && slavers.size() == 0) {
            for (Map.Entry<String, UploadSlaverInfo> entry : masterInfo.uploadFiles.entrySet()) {
                UploadSlaverInfo info = entry.getValue();
                // Each file inherits the extra parameters and the upload URL obtained by the
                // master.
                info.extRequestParam = masterInfo.extRequestParam;
                info.uploadUrl = masterInfo.uploadUrl;
                UploadSlaver slaver = new UploadSlaver(info, executor);
                slaver.setThreadCount(concurrency);
                slaver.setListener(chunkListener);
                slaver.start();
                synchronized (slavers) {
                    slavers.add(slaver);
                }
            }
        }

        // Failure is checked first. hasFailedSlaver reports only once every slaver has ended, so a
        // partly failed round still waits for the rest.
        if (hasFailedSlaver()) {
            changeState(UPLOAD_STATE_FAILED);
        } else if (allSlaversDone()) {
            changeState(UPLOAD_STATE_SAVE_FILE);
        } else {
            // With neither outcome yet, this pass sleeps 300 ms and leaves the state on the chunk
            // step, so the loop polls again.
            SystemClock.sleep(300);
        }
    }

    /**
     * True only when every slaver has ended and none reports isFailed(). An empty list counts
     * as done.
     */
    private boolean allSlaversDone() {
        for (UploadSlaver slaver : slavers) {
            if (!slaver.isEnded() || slaver.isFailed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false as soon as any slaver is still running. Once all have ended, it returns true
     * if any failed, having appended each failed slaver's message to errorMessage.
     */
    private boolean hasFailedSlaver() {
        boolean failed = false;
        // Clearing here means each poll replaces earlier error text, even while slavers are still
        // running.
        errorMessage = "";
        for (UploadSlaver slaver : slavers) {
            if (!slaver.isEnded()) {
                return false;
            } else {
                if (slaver.isFailed()) {
                    errorMessage += slaver.getMessage();
                    failed = true;
                }
            }
        }
        return failed;
    }

    private void handleSaveFileResult(ChunkResult result) {
        boolean retry = checker.shouldRetry("save_file", result);
        if (retry) {
            ++masterInfo.internalRetryTimes;

            // Codes 300, 301 and 302 restart chunk upload. Chunk retries from the old slavers are
            // added first, because clearing the list discards them. The empty list then makes
            // uploadChunks build and start fresh slavers.
            if (result.getCode() == 300) {
                masterInfo.internalRetryTimes += countChunkRetries();

                synchronized (slavers) {
                    slavers.clear();
                }

                changeState(UPLOAD_STATE_UPLOAD_CHUNKS);
            } else if (result.getCode() == 301) {
                masterInfo.internalRetryTimes += countChunkRetries();

                synchronized (slavers) {
                    slavers.clear();
                }

                changeState(UPLOAD_STATE_UPLOAD_CHUNKS);
            } else if (result.getCode() == 302) {
                // Code 302 also recomputes every file's MD5 before the re-upload, so the new
                // slavers' chunk info uses it.
                for (Map.Entry<String, UploadSlaverInfo> entry : masterInfo.uploadFiles.entrySet()) {
                    UploadSlaverInfo info = entry.getValue();
                    info.fileMd5 = Md5Utils.getFileMd5(info.filePath);
                }

                masterInfo.internalRetryTimes += countChunkRetries();

                synchronized (slavers) {
                    slavers.clear();
                }

                changeState(UPLOAD_STATE_UPLOAD_CHUNKS);
            } else if (result.getCode() == 403) {
                changeState(UPLOAD_STATE_SAVE_FILE);
            } else {
                changeState(UPLOAD_STATE_SAVE_FILE);
            }
        } else {
            changeState(UPLOAD_STATE_FAILED);
        }
    }

    private void handleSaveRecordResult(JSONObject json, ChunkResult result) {
        // A null json means clientInfos could not be parsed in saveRecord. The state is left
        // unchanged, so the loop calls saveRecord again.
        if (json == null) return;
        boolean retry = checker.shouldRetry("save_record", result);
        if (retry) {
            // This retry count lives in the clientInfos JSON, not in internalRetryTimes. It is
            // written back so the next saveRecord pass carries it.
            int tryTimes = json.optInt("internalRetryTimes");
            try {
                json.put("internalRetryTimes", tryTimes + 1);
                masterInfo.clientInfos = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            changeState(UPLOAD_STATE_SAVE_RECORD);
        } else {
            // When the retry is refused, the failure reason and a fail record are tracked before
            // the upload ends.
            EventTracker.trackFailReason(masterInfo, errorMessage);
            EventTracker.trackRecord("fail", masterInfo);
            changeState(UPLOAD_STATE_FAILED);
        }
    }

    private void saveFile() {
        UploadParams params = new UploadParams();
        // Asks the server to assemble the uploaded chunks for this task token.
        params.put("method", "savefile");
        params.put("task_token", masterInfo.taskToken);
        if (masterInfo.extRequestParam != null) {
            for (Map.Entry<String, String> entry : masterInfo.extRequestParam.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        String result = "";
        int state = -1;
        ChunkResult chunkResult;
        try {
            result = HttpUploader.getInstance().postForm(masterInfo.uploadUrl, params);
            Logger.debug("UploadMaster", "save file response=" + result);
            JSONObject json = new JSONObject(result);

            state = json.optInt("status");
            // Status 1 moves to the record step and returns before the status log line below.
            if (state == 1) {
                changeState(UPLOAD_STATE_SAVE_RECORD);
                return;
            } else {
                errorMessage = "save file failed, response=" + result;
                chunkResult = ChunkResult.fromStatus(state, 0);
                handleSaveFileResult(chunkResult);
            }
            logUpload("saveFile status:" + state);
        } catch (Exception e) {
            errorMessage = "save file failed, response=" + result + ", message=" + e.getMessage();
            Logger.info("UploadMaster", "save file error " + e.getMessage());
            int resultCode = 0;
            if (e instanceof HttpException) {
                resultCode = ((HttpException)e).getResponseCode();
            }
            chunkResult = ChunkResult.fromError(state, resultCode, e);
            handleSaveFileResult(chunkResult);
        }
    }

    private void saveRecord() {
        int state = -1;
        ChunkResult chunkResult;
        JSONObject json = null;

        try {
            // uploadUrl and taskToken are added to clientInfos and stored back before posting, so
            // the record and any retry include them.
            json = new JSONObject(masterInfo.clientInfos);
            json.put("uploadUrl", masterInfo.uploadUrl);
            json.put("taskToken", masterInfo.taskToken);
            masterInfo.clientInfos = json.toString();
            UploadParams params = new UploadParams();
            Map<String, String> logParams = UploadSdk.getInstance().buildLogParams(masterInfo);
            EventTracker.trackRecord("start", masterInfo);
            // The posted form holds only these log parameters. If buildLogParams returns none,
            // nothing is sent and the state stays on the record step.
            if (!CommonUtils.isEmpty(logParams)) {
                params.putAll(logParams);
                // Posts to the uploadUrl just written into json, the same URL the other steps use.
                String result = HttpUploader.getInstance().postForm(json.optString("uploadUrl"), params);
                logUpload("save record response=" + result);
                JSONObject response = new JSONObject(result);
                state = response.optInt("status");
                if (state == 1) {
                    String data = response.optString("data");
                    // Marks clientInfos with state 3 before notifyLogResult decides whether to
                    // enter success.
                    json.put("state", 3);
                    masterInfo.clientInfos = json.toString();
                    notifyLogResult(json, data);
                    EventTracker.trackRecord("success", masterInfo);
                } else {
                    errorMessage = "save record error response:" + result;
                    chunkResult = ChunkResult.fromStatus(state, 0);
                    handleSaveRecordResult(json, chunkResult);
                }
            }
        } catch (Exception e) {
            // The full stack trace becomes the error text.
            errorMessage = "save record error:" + Log.getStackTraceString(e);
            logUpload(errorMessage);
            int resultCode = 0;
            if (e instanceof HttpException) {
                resultCode = ((HttpException)e).getResponseCode();
            }
            // Unlike the other steps, this uses fromStatus. It passes the parsed status (or -1)
            // and the HTTP code (or 0).
            chunkResult = ChunkResult.fromStatus(state, resultCode);
            handleSaveRecordResult(json, chunkResult);
            e.printStackTrace();
        }
    }

    /**
     * Reaches success only when clientInfos holds logSuccess set to false. In that case it tracks
     * the result, flips the flag to true, enters the success state and puts success=true in
     * resultJson. If the flag is already true, resultJson gets success=false and the state is
     * unchanged. If the key is missing, resultJson stays empty.
     */
    private void notifyLogResult(JSONObject json, String result) {
        boolean log = false;
        resultJson = new JSONObject();
        if (json.has("logSuccess")) {
            try {
                log = json.getBoolean("logSuccess");
                if (!log) {
                    log = true;
                    EventTracker.trackLogResult(masterInfo, result);
                    json.put("logSuccess", true);
                    masterInfo.clientInfos = json.toString();
                    changeState(UPLOAD_STATE_SUCCESS);
                } else {
                    log = false;
                }
                resultJson.put("success", log);
                resultJson.put("result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized with changeState, so the loop reads a fully written state.
     */
    public synchronized int getState() {
        return state;
    }

    /**
     * Only forward moves are accepted, along URL, token, chunks, save file and save record, or a
     * repeat of the current step, or a return from save file to chunks for a re-upload. Any other
     * request is ignored and state stays as it was. FAILED
     * and SUCCESS are always accepted.
     */
    private synchronized void changeState(int changeState) {
        logUpload("changeState pre-state:" + state + ", change to state:" + changeState);
        switch (changeState) {
            case UPLOAD_STATE_LOAD_UPLOAD_URL:
                if (state == UPLOAD_STATE_INIT || state == UPLOAD_STATE_LOAD_UPLOAD_URL) {
                    state = changeState;
                }
                break;
            case UPLOAD_STATE_LOAD_UPLOAD_TOKEN:
                if (state == UPLOAD_STATE_LOAD_UPLOAD_URL || state == UPLOAD_STATE_LOAD_UPLOAD_TOKEN) {
                    state = changeState;
                }
                break;
            case UPLOAD_STATE_UPLOAD_CHUNKS:
                if (state == UPLOAD_STATE_UPLOAD_CHUNKS || state == UPLOAD_STATE_LOAD_UPLOAD_TOKEN
                        || state == UPLOAD_STATE_SAVE_FILE) {
                    state = changeState;
                }
                break;
            case UPLOAD_STATE_SAVE_FILE:
                if (state == UPLOAD_STATE_SAVE_FILE || state == UPLOAD_STATE_UPLOAD_CHUNKS) {
                    state = changeState;
                }
                break;
            case UPLOAD_STATE_SAVE_RECORD:
                if (state == UPLOAD_STATE_SAVE_RECORD || state == UPLOAD_STATE_SAVE_FILE) {
                    state = changeState;
                }
                break;
            case UPLOAD_STATE_FAILED:
                state = changeState;
                break;
            case UPLOAD_STATE_SUCCESS:
                state = changeState;
                break;
        }
    }

    /**
     * Sums the bytes that the current slavers report as completed. Slavers cleared for a re-upload
     * no longer count.
     */
    private long computeUploadedBytes() {
        long uploadedBytes = 0;
        for (UploadSlaver slaver : slavers) {
            uploadedBytes += slaver.getCompletedLength();
        }
        return  uploadedBytes;
    }

    /**
     * Sums the chunk retries of the current slavers. Callers add this to internalRetryTimes before
     * the slavers are dropped or when the upload ends.
     */
    private int countChunkRetries() {
        int chunkRetries = 0;
        for (UploadSlaver slaver : slavers) {
            chunkRetries += slaver.getChunkRetries();
        }
        return  chunkRetries;
    }

    /**
     * Loops until the failed or success state has been reported or a stop is seen. Each pass
     * checks the stop flag, then runs one step. Steps block on network calls, so a stop takes
     * effect only between steps.
     */
    private void runStateMachine() {
        boolean stop = false;
        while (!stop) {
            synchronized (stopped) {
                if (stopped.get()) {
                    // Stop reporting mirrors the terminal branches below: speed, accumulated time
                    // and chunk retries are recorded, then onStopped is called instead of
                    // onFailure or onSuccess.
                    long duration = System.currentTimeMillis() - startTime;
                    if (duration > 0) {
                        // Average speed in bytes per second. For example, 5,000,000 bytes over
                        // 2,000 ms gives 5,000,000 × 1000 / 2000 = 2,500,000. The duration > 0
                        // check avoids dividing by zero.
                        long avgUploadBytesPerSec = computeUploadedBytes() * 1000 / duration;
                        masterInfo.uploadSpeed = avgUploadBytesPerSec;
                    }
                    // Added to the existing total, so time from earlier runs of the same info
                    // accumulates.
                    masterInfo.totalUploadTime = masterInfo.totalUploadTime + duration;
                    masterInfo.internalRetryTimes += countChunkRetries();

                    if (listener != null) {
                        listener.onStopped(masterInfo);
                    }
                    break;
                }
            }

            switch (getState()) {
                // run() moves to the URL step before the loop starts, so run() never sees this
                // case. If it did, the loop would spin without waiting.
                case UPLOAD_STATE_INIT:
                    break;
                case UPLOAD_STATE_LOAD_UPLOAD_URL:
                    requestUploadUrl();
                    break;
                case UPLOAD_STATE_LOAD_UPLOAD_TOKEN:
                    requestUploadToken();
                    break;
                case UPLOAD_STATE_UPLOAD_CHUNKS:
                    uploadChunks();
                    break;
                case UPLOAD_STATE_SAVE_FILE:
                    saveFile();
                    break;
                case UPLOAD_STATE_SAVE_RECORD:
                    saveRecord();
                    break;
                case UPLOAD_STATE_FAILED:
                {
                    // Setting stop ends the loop after this pass. The listener receives the last
                    // errorMessage.
                    stop = true;
                    long duration = System.currentTimeMillis() - startTime;
                    if (duration > 0) {
                        long avgUploadBytesPerSec = computeUploadedBytes() * 1000 / duration;
                        masterInfo.uploadSpeed = avgUploadBytesPerSec;
                    }
                    masterInfo.totalUploadTime = masterInfo.totalUploadTime + duration;
                    masterInfo.internalRetryTimes += countChunkRetries();

                    if (listener != null) {
                        listener.onFailure(masterInfo, errorMessage);
                    }

                    break;
                }
                case UPLOAD_STATE_SUCCESS:
                {
                    stop = true;
                    long duration = System.currentTimeMillis() - startTime;
                    if (duration > 0) {
                        long avgUploadBytesPerSec = computeUploadedBytes() * 1000 / duration;
                        masterInfo.uploadSpeed = avgUploadBytesPerSec;
                    }
                    masterInfo.totalUploadTime = masterInfo.totalUploadTime + duration;
                    masterInfo.internalRetryTimes += countChunkRetries();
                    if (listener != null) {
                        // resultJson was set by notifyLogResult on the way into this state.
                        listener.onSuccess(masterInfo, resultJson.toString());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Loops on the flag, so a wakeup before signalFinished keeps waiting. An interrupt restores
     * the thread's flag and returns without waiting further.
     */
    private void awaitFinish() {
        synchronized (finished) {
            while (!finished.get()) {
                try {
                    finished.wait();
                } catch (InterruptedException e) {
                    Log.e("Upload", Log.getStackTraceString(e));
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Wakes every thread blocked in awaitFinish.
     */
    private void signalFinished() {
        synchronized (finished) {
            finished.set(true);
            finished.notifyAll();
        }
    }

    @Override
    public void run() {
        // The state is set before startTime is recorded. changeState from init to the URL step is
        // always accepted.
        changeState(UPLOAD_STATE_LOAD_UPLOAD_URL);
        startTime = System.currentTimeMillis();

        runStateMachine();

        // Reached after any loop exit (success, failure or stop), releasing callers of stop(true).
        signalFinished();
    }

    static void logUpload(String msg) {
        com.elverix.base.log.Logger.logDebug("UploadV1", "UploadMaster " + msg);
    }
}
