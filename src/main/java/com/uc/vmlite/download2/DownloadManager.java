/*
 * Keeps one SegmentedDownloadTask per target path, runs the tasks on a cached thread pool and
 * stores a DownloadMeta for each unfinished download as a JSON list. download creates or reuses
 * the meta for a path, registers the task in taskMap and submits it. The ManagerTaskCallback
 * attached to each task receives its events, forwards them to the caller's DownloadListener and
 * updates taskMap and metaMap. Failures go through ConnectionRetryStrategy, which may resubmit the
 * same task object, so a task stays registered until it completes, is cancelled or runs out of
 * retries. Both maps are keyed by buildKey of the path.
 */
package com.uc.vmlite.download2;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.JsonUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理下载任务，并把下载元数据保存到本地文件
 */
public class DownloadManager {
    public interface DownloadListener {
        void onPrepared();

        void onProgress(long totalSize, long currentSize);

        void onError(DownloadException e);

        void onSuccess();

        void onQuit();
    }

    private volatile static DownloadManager instance;

    /**
     * Double-checked locking; the volatile field makes other threads see a fully constructed
     * instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers, including metaFile and metaMap, run before this body even though they
     * are declared below it, so readFromStorage finds them ready.
     */
    private DownloadManager() {
        readFromStorage();
    }

    /**
     * The config value is joined without a separator, so it must end with one for the file to sit
     * inside that directory.
     */
    private File metaFile = new File(AppConfig.getConfig("gPathConfig") + "AdvanceDownload");
    /**
     * Restored from metaFile at construction and rewritten in full by saveToStorage.
     */
    private Map<String, DownloadMeta> metaMap = new HashMap<String, DownloadMeta>();

    public class DownloadMeta implements Serializable {
        public String path;
        public long fileSize;
        public int status;
    }

    /**
     * Creates threads on demand; it also runs resubmitted retries and is handed to each task.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Tasks still running or being retried, keyed like metaMap.
     */
    private Map<String, SegmentedDownloadTask> taskMap = new HashMap<String, SegmentedDownloadTask>();

    private ConnectionRetryStrategy retryStrategy = new ConnectionRetryStrategy();

    private void readFromStorage() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(metaFile);
            // The whole file is read in one call sized by available(). A missing or unparsable
            // file is logged and leaves the map empty.
            byte[] data = new byte[fis.available()];
            fis.read(data);
            List<DownloadMeta> localDownloadMetaData = JsonUtils.fromJsonList(new String(data), DownloadMeta.class);
            if (!StringUtils.isEmpty(localDownloadMetaData)) {
                synchronized (metaMap) {
                    metaMap.clear();
                    for (DownloadMeta meta : localDownloadMetaData) {
                        metaMap.put(buildKey(meta.path), meta);
                    }
                }
                LogUtils.info(this, "readFromStorage localDownloadMetaData.size=" +
                        localDownloadMetaData.size());
            }
        } catch (Exception e) {
            LogUtils.error(e, "readFromStorage error");
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void saveToStorage() {
        synchronized (metaMap) {
            FileOutputStream fos = null;
            try {
                // Deletes and recreates the file, then writes every meta as one JSON list while
                // holding metaMap's lock.
                metaFile.delete();
                metaFile.createNewFile();

                List<DownloadMeta> metaData = new ArrayList<DownloadMeta>();
                metaData.addAll(metaMap.values());
                byte[] data = JsonUtils.toJson(metaData).getBytes();

                fos = new FileOutputStream(metaFile);
                fos.write(data);
                fos.flush();
            } catch (Exception e) {
                LogUtils.error(e, "saveToStorage error");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Bridges one task to one DownloadListener; setListener lets a repeated download call for the
     * same path send later events to a new listener.
     */
    private class ManagerTaskCallback implements SegmentedDownloadTask.Listener {
        private DownloadListener listener;

        public ManagerTaskCallback(DownloadListener listener) {
            this.listener = listener;
        }

        public synchronized void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart(SegmentedDownloadTask task) {
            if (listener != null) {
                listener.onPrepared();
            }
            // The task's config replaces the stored meta and is saved at once, so a download of
            // the same path after a restart picks this meta up again.
            metaMap.put(buildKey(task.getPath()), task.getConfig());
            saveToStorage();
        }

        @Override
        public void onProgress(SegmentedDownloadTask task, long totalSize, long loadedSize) {
            if (listener != null) {
                listener.onProgress(totalSize, loadedSize);
            }
        }

        @Override
        public void onComplete(SegmentedDownloadTask task) {
            taskMap.remove(buildKey(task.getPath()));
            // A finished download's meta is dropped and the file is rewritten, so it is not
            // restored on the next start.
            metaMap.remove(buildKey(task.getPath()));
            saveToStorage();

            if (listener != null) {
                listener.onSuccess();
            }

            Analytics.getInstance().logEvent("adownload_succ", "url", task.getUrl(),
                    "path", task.getPath(), "message", task.getStatusMessage());
        }

        @Override
        public void onCancel(SegmentedDownloadTask task) {
            // Only the task entry is removed; the meta stays, so a later download of the same path
            // reuses it.
            taskMap.remove(buildKey(task.getPath()));
            if (listener != null) {
                listener.onQuit();
            }

            Analytics.getInstance().logEvent("adownload_quit", "url", task.getUrl(), "path", task.getPath());
        }

        @Override
        public void onFailed(SegmentedDownloadTask task, DownloadException e) {
            // shouldRetry can sleep one second on this thread. When it agrees, the same task
            // object is resubmitted and stays in taskMap, so download calls for its path keep
            // attaching to it.
            if (retryStrategy.shouldRetry(task)) {
                executor.execute(task);
            } else {
                taskMap.remove(buildKey(task.getPath()));
                if (listener != null) {
                    listener.onError(e);
                }

                Analytics.getInstance().logEvent("adownload_fail", "url", task.getUrl(),
                        "path", task.getPath(), "responseCode", e.getHttpResponseCode(),
                        "errorCode", e.getErrorCode(), "errorMessage", e.getMessage());
            }
        }
    }

    /**
     * 停止下载
     *
     * @param path 文件存储路径
     */
    public synchronized void cancel(String path) {
        // Only signals the task; its taskMap entry is removed later in onCancel. A path with no
        // task does nothing.
        SegmentedDownloadTask downloadTask = taskMap.get(buildKey(path));
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    /**
     * 开始下载
     *
     * @param url  网址
     * @param path 文件存储路径
     * @param l    下载监听器
     */
    public synchronized void download(String url, String path, DownloadListener l) {
        //如果url为空 或者path为空就return
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(path)) {
            return;
        }

        // A path already in progress only has its listener replaced, and only when l is non-null;
        // the new url is ignored and nothing is resubmitted.
        SegmentedDownloadTask task = taskMap.get(buildKey(path));
        if (task != null) {
            if (l != null) {
                ((ManagerTaskCallback) task.getListener()).setListener(l);
            }
            return;
        }
        //获取下载meta 没有抓取就新加一个
        DownloadMeta meta = getOrCreateMeta(path);
        task = new SegmentedDownloadTask(executor, meta, url, path);
        task.setListener(new ManagerTaskCallback(l));

        taskMap.put(buildKey(path), task);
        executor.execute(task);

        Analytics.getInstance().logEvent("adownload_start", "url", url, "path", path);
    }

    //获取DownloadMeta 没有抓取就新加一个
    private DownloadMeta getOrCreateMeta(String path) {
        //获取下载meta
        DownloadMeta meta = metaMap.get(buildKey(path));
        // A new entry is not written to disk here; it reaches the file when onStart calls
        // saveToStorage.
        if (meta == null) {
            //没有抓取就新加一个
            meta = new DownloadMeta();
            meta.path = path;
            metaMap.put(buildKey(path), meta);
        }
        return meta;
    }

    //获取path的hashcode
    private String buildKey(String path) {
        // Example: path "a" gives "master_97", while null gives the capitalised "Master_null",
        // which no hash-based key can equal.
        if (path == null) {
            return "Master_null";
        } else {
            return "master_" + path.hashCode();
        }
    }
}
