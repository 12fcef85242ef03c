/*
 * Collects analytics events as flat string lists, holds them until a sink exists, and hands them
 * to a sink that stores them in on-disk batches and uploads them. logEvent and logEventMap move
 * work off the main thread. dispatchVarargs or dispatchMap then build the entry, with
 * addCommonParams adding the shared fields, and enqueue passes it to the sink or parks it in
 * pending. LogUploader, the sink created by initLocalSink or initSubSink, adds each entry to the
 * current LogBatch, rewrites that batch's file, and queues full or idle batches. flush runs on
 * each accept, every minute on a timer, and after each accepted upload, and sends the head of the
 * queue one batch at a time.
 */
package com.uc.vmlite.common;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.entity.NameValue;
import com.uc.vmlite.entity.NameValueList;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.UtdidManager;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.operate.OperateManager;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.LogUtils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.ProcessUtils;
import com.uc.vmlite.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Analytics {

    /**
     * Receives every finished entry; enqueue calls accept while the dispatching method holds the
     * Analytics lock.
     */
    public interface LogSink {
        void accept(ArrayList<String> args);
    }

    /** Add some detail */
    private void addCommonParams(ArrayList<String> entry) {
        // Fills the fields after the action code: network type at index 1 and log time in seconds
        // at index 2, which send maps to fixed JSON fields, then key/value pairs from index 3. The
        // logId pair is always present and advances the persisted counter in
        // AnalyticsHelper.createLogId. abtest_tag and api_tag are added only when their values are
        // non-empty, and sr only when reportEnabled is true.
        entry.add(AppConfig.getConfig("network_type")); // network-type 网络类型
        entry.add(String.valueOf(System.currentTimeMillis() / 1000)); // log-time 日志时间
        entry.add("logId");
        entry.add(AnalyticsHelper.createLogId());

        String abTestSummary = OperateManager.getInstance().getAbTestSummary();
        if (!TextUtils.isEmpty(abTestSummary)) {
            entry.add("abtest_tag");
            entry.add(abTestSummary);
        }

        String apiTag = AppConfig.getConfig("config_api_tag");
        if (!StringUtils.isEmpty(apiTag)) {
            entry.add("api_tag");
            entry.add(apiTag);
        }

        if (reportEnabled) {
            entry.add("sr");
            entry.add(String.valueOf(AppLaunchTracker.getSource()));
        }
    }

    /**
     * Debug-only trace that prints the first three fields and then reads the rest two at a time as
     * key=value.
     */
    private void printLog(ArrayList entry) {
        if (AppConfig.debugMode) {
            String log = "action[" + entry.get(0) + "][" + entry.get(1) + "][" + entry.get(2) + "]";
            StringBuilder sb = new StringBuilder(log);
            for (int i = 3; i < entry.size(); i += 2) {
                sb.append((String) entry.get(i)).append("=").append((String) entry.get(i + 1)).append("; ");
            }
            Log.i("Analytics", sb.toString());
        }
    }

    /**
     * While no sink is set, entries collect in pending in arrival order. The first entry after a
     * sink exists replays all of them ahead of itself, and pending then goes back to null. Entries
     * buffered before the sink was set stay buffered until another event arrives. This method is
     * not synchronized and relies on being called from the synchronized dispatch methods.
     */
    public void enqueue(ArrayList<String> entry) {
        if (sink == null) {
            if (pending == null) pending = new ArrayList<ArrayList<String>>();
            pending.add(entry);
            return;
        }

        if (pending != null) {
            for (ArrayList<String> e : pending)
                sink.accept(e);
            pending = null;
        }

        sink.accept(entry);
    }

    /**
     * Returns without logging when the action code is empty or the map is null or empty. Each key
     * is added followed by its value, and a null value is written as the text "null". Any
     * exception is printed and the event is dropped.
     */
    synchronized void dispatchMap(final String action_code, final Map<String,String> map) {
        try {
            if (TextUtils.isEmpty(action_code) || map == null || map.isEmpty()) {
                return;
            }
            ArrayList<String> entry = new ArrayList<String>();
            entry.add(action_code); // action-code 事件代码
            addCommonParams(entry);

            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                // log-content 日志内容
                String key = (String) pair.getKey();
                entry.add(key);
                String value = (String) pair.getValue();
                if (value == null) {
                    value = "null";
                }
                entry.add(value);
            }

            printLog(entry);
            enqueue(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads args left to right: a NameValueList adds all of its pairs, and a String is a key whose
     * value is the next argument. For example, ("play", "vid", 42, list) yields vid=42 followed by
     * the list's pairs. Unlike dispatchMap, an empty action code or no arguments still produces an
     * entry that has only the common fields.
     */
    synchronized void dispatchVarargs(final String action_code, final Object... args) {
        try {
            ArrayList<String> entry = new ArrayList<String>();
            entry.add(action_code); // action-code 事件代码
            addCommonParams(entry);

            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg instanceof NameValueList) {
                    NameValueList map = (NameValueList) arg;
                    for (NameValue e: map) {
                        entry.add(e.name);
                        entry.add(e.value);
                    }
                } else if (arg instanceof String) {
                    // Consumes the value; a String key in last position makes this index run past
                    // the array, and the handler below drops the whole event.
                    arg = args[++i];

                    // log-content 日志内容
                    if (arg == null) arg = "null";
                    // The key is the argument before the value just consumed; a null value was
                    // already replaced by "null", and a non-String value goes through toString.
                    entry.add((String) args[i - 1]);
                    if (arg instanceof String) {
                        entry.add((String) arg);
                    } else {
                        entry.add(arg.toString());
                    }
                } else {
                    // an argument that is neither a key nor a NameValueList drops the whole event
                    return;
                }
            }

            printLog(entry);
            enqueue(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Analytics() {
        // The sr field is added only when this instance was created in the main process.
        reportEnabled = ProcessUtils.isMainProcess();
    }

    /**
     * Lazily created, process-wide instance; synchronized so that concurrent first calls share one
     * object.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Each init call replaces the sink with a new uploader that has its own timer; this one reads
     * the base log directory, initSubSink its "sub" subdirectory.
     */
    public synchronized void initLocalSink() {
        sink = new LogUploader(null);
    }

    public synchronized void initSubSink() {
        sink = new LogUploader("sub");
    }

    /**
     * On the main thread, dispatch runs in a background task because it is synchronized and ends
     * in a file write; on any other thread it runs inline on the caller.
     */
    public void logEvent(final String action_code, final Object... args) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BackgroundTask.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    dispatchVarargs(action_code, args);
                }
            }).execute();
        } else {
            dispatchVarargs(action_code, args);
        }
    }

    /**
     * Same threading rule as logEvent, for events given as a map.
     */
    public void logEventMap(final String action_code, final Map<String,String> map) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BackgroundTask.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    dispatchMap(action_code, map);
                }
            }).execute();
        } else {
            dispatchMap(action_code, map);
        }
    }

    /**
     * Holds the open batch and a queue of closed batches waiting for upload. Each batch is also a
     * file in logDir named by its creation time in milliseconds, so unsent events are reloaded by
     * the next uploader.
     */
    class LogUploader implements Analytics.LogSink {
        /**
         * True while an upload request is outstanding; flush then sends nothing, which keeps
         * uploads one at a time.
         */
        boolean sending = false;

        /**
         * First-in, first-out: only the head is sent, and it leaves the queue only when the server
         * accepts it or its JSON cannot be built.
         */
        ArrayList<LogBatch> pendingBatches = new ArrayList<LogBatch>();

        /**
         * Daemon timer, so it does not keep the process alive.
         */
        Timer timer = new Timer(true);

        LogBatch currentBatch;

        File logDir;

        public LogUploader(String subDir) {
            // The first flush runs one minute after construction and then every minute, on the
            // timer thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    flush();
                }
            }, 60 * 1000L, 60 * 1000L);

            logDir = new File(AppConfig.getConfig("gPathLog")
                    + (subDir == null ? "" : "/" + subDir));
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            // Files come back in listFiles order, which is unspecified, so reloaded batches may
            // not queue oldest first.
            File[] files = logDir.listFiles();
            if (files == null) return;
            for (File file: files) {
                if (file != null && file.exists() && file.isFile()) {
                    LogBatch batch = new LogBatch();
                    // loadFromFile replaces the name set by the constructor with this file's name,
                    // so deleteFile removes this exact file; a file that fails to deserialize
                    // leaves the batch empty and is deleted here.
                    batch.loadFromFile(logDir, file.getName());
                    if (batch.size() == 0) {
                        batch.deleteFile(logDir);
                    } else {
                        pendingBatches.add(batch);
                    }
                }
            }
        }

        /**
         * Uploads one batch as a JSON array of {action_code, network_type, log_time, log_content}.
         * If the JSON cannot be built, nothing is sent and the batch is discarded.
         */
        void send(final LogBatch batch) {
            if (AppConfig.debugMode) {
                LogUtils.Logger.d("sendToServer count=" + batch.size());
            }

            String jsonLogs = "";
            try {
                JSONArray jsonLogArray = new JSONArray();

                Iterator it = batch.iterator();
                while (it.hasNext()) {
                    ArrayList<String> log = (ArrayList<String>) it.next();
                    // 构造一条action
                    JSONObject entry = new JSONObject();
                    // Indices 0 to 2 were written by dispatch and addCommonParams; the pairs from
                    // index 3, logId included, become log_content.
                    entry.put("action_code", log.get(0));
                    entry.put("network_type", log.get(1));
                    entry.put("log_time", log.get(2));
                    if (AppConfig.debugMode) {
                        LogUtils.Logger.d("send action:" + entry.toString());
                    }

                    // log_content为Object
                    if (log.size() > 3) {
                        JSONObject jsonLogContent = new JSONObject();
                        for (int i = 3; i < log.size(); i += 2) {
                            // A key that repeats overwrites its earlier value in log_content.
                            jsonLogContent.put(log.get(i), log.get(i + 1));
                        }
                        entry.put("log_content", jsonLogContent);
                    }

                    jsonLogArray.put(entry);
                }
                jsonLogs = jsonLogArray.toString();

            } catch (Exception e) {
                batch.deleteFile(logDir);
                synchronized (pendingBatches) {
                    pendingBatches.remove(batch);
                }
                return;
            }

            final String json = jsonLogs;
            // Set before the request is posted; both callbacks clear it, which lets a later flush
            // send again.
            sending = true;

            BaseRequest2 request = BaseRequest2.create();
            request.addQueryParam("request_time", String.valueOf(System.currentTimeMillis() / 1000));
            // batchId is restored from the file on reload, so a retried batch goes out with the
            // same log_id.
            request.addQueryParam("log_id", batch.batchId);
            request.addQueryParam("log_data", AesCipher.encrypt(json));
            String vparam_str = UtdidManager.getDsParameter();
            if (!TextUtils.isEmpty(vparam_str)) {
                request.addQueryParam("vparam_str", AesCipher.encrypt(vparam_str));
            }

            NetworkEngine.getInstance().postRequest(ApiUrls.buildApiUrl(ApiUrls.logPath),
                    request, new NetworkEngine.ResponseCallback() {

                @Override
                public void onError(ApiException exception) {
                    // The batch stays at the head of the queue and is retried by a later flush.
                    sending = false;
                }

                @Override
                public boolean onSuccess(String response) {
                    sending = false;
                    if (DeviceUtils.isJsonStatusOk(response)) {
                        // delete the batch...
                        if (AppConfig.debugMode) {
                            LogUtils.Logger.d("sendOK count=" + batch.size());
                        }
                        batch.deleteFile(logDir);
                        synchronized (pendingBatches) {
                            pendingBatches.remove(batch);
                        }

                        // try remaining ones
                        BackgroundTask.fromRunnable(new Runnable() {
                            @Override
                            public void run() {
                                flush();
                            }
                        }).execute();
                    } else {
                        // A response without OK status also leaves the batch queued for retry.
                        if (AppConfig.debugMode) {
                            LogUtils.Logger.d("Analytics", "sendError=" + response);
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * A new batch gets a random UUID as batchId. The whole batch file is rewritten after each
         * entry, so every entry is on disk before any upload starts; flush may then close the
         * batch and send.
         */
        @Override
        synchronized public void accept(ArrayList<String> args) {
            if (currentBatch == null) {
                currentBatch = new LogBatch();
                currentBatch.batchId = String.valueOf(UUID.randomUUID());
            }
            currentBatch.addEntry(args);
            currentBatch.saveToFile(logDir);

            flush();
        }

        /**
         * Closes the current batch once shouldFlush holds, which means more than 10 entries or
         * more than 60 seconds since its last entry; for example, the 11th entry closes it at
         * once. Sending then needs no upload in flight and a cached connected state. Only the head
         * of the queue is sent, and send builds its JSON while the queue lock is held.
         */
        synchronized void flush() {
            if (currentBatch != null && currentBatch.shouldFlush()) {
                synchronized (pendingBatches) {
                    // With 200 batches queued, the closed batch is dropped from memory, but its
                    // file stays in logDir and the next uploader loads it.
                    if (pendingBatches.size() < 200) {
                        pendingBatches.add(currentBatch);
                    }
                }
                currentBatch = null;
            }
            // send the old batches
            if (sending) {
                return;
            }

            // if no network
            if (!NetworkUtils.isConnectedCached()) {
                return;
            }

            synchronized (pendingBatches) {
                if (pendingBatches.size() == 0) return;
                LogBatch batch = pendingBatches.get(0);
                send(batch);
            }
        }
    }

    /**
     * Null until initLocalSink or initSubSink runs; while null, enqueue buffers into pending.
     */
    private LogSink sink;

    private final String tag = "Analytics";

    ArrayList<ArrayList<String>> pending;

    private boolean reportEnabled = false;

    private int eventCount = 0;

    private static Analytics instance;
}
