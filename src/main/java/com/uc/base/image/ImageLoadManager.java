/*
 * Loads image bytes by URL, using an LRU memory cache, a disk cache or a caller-chosen file, and
 * otherwise a prioritized download queue. Public calls build a LoadTask and post it as a message
 * to one worker HandlerThread. The task list, disk cache and retry logic are handled only in that
 * handler's messages, and download callbacks send messages back to it as well. Results reach
 * listeners through ImageBinder.mainHandler, and that same step fills the memory cache. After each
 * message, while tasks remain, the worker schedules another download attempt 100 ms later, and
 * each attempt starts at most one waiting task.
 */
package com.uc.base.image;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;

import com.uc.vmlite.utils.MD5Utils;
import com.uc.vmlite.utils.TimeUtils;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class ImageLoadManager {
    private static volatile ImageLoadManager instance;
    /**
     * Kept sorted by ascending priority, so a lower number is served first. It holds both waiting
     * (state 1) and started (state 2) tasks, and a task leaves it on success, failure or cancel.
     */
    private List<LoadTask> tasks = new ArrayList<>();
    private boolean idle = true;
    private String cacheDir;
    /**
     * Holds up to 100 finished tasks keyed by cacheKey. The default LruCache size counts entries,
     * not bytes.
     */
    private LruCache<String, LoadTask> memoryCache = new LruCache<>(100);

    private static final int MSG_INIT = 1;
    private static final int MSG_REQUEST_TASK = 2;
    private static final int MSG_CANCEL_REQUEST = 3;
    private static final int MSG_TRY_DOWNLOAD = 4;
    private static final int MSG_DOWNLOAD_SUCCESS = 5;
    private static final int MSG_DOWNLOAD_ERROR = 6;
    private static final int MSG_CANCEL_PRIORITY = 8;

    private IdleCallback idleCallback;

    private DiskImageCache diskCache;
    private ImageDownloadSpeed downloadSpeed = new ImageDownloadSpeed();
    /**
     * Messages are handled one at a time, in order, on this single named thread. For that reason
     * tasks and diskCache need no locks here.
     */
    private Handler workHandler = new Handler(ThreadUtils.startHandlerThread("ImageLoadManag").getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long start = System.currentTimeMillis();
            switch(msg.what) {
                case MSG_INIT:
                    initOnWorker();
                    break;
                case MSG_REQUEST_TASK:
                    processTask((LoadTask) msg.obj);
                    break;
                case MSG_CANCEL_REQUEST:
                    cancelTask((String) msg.obj);
                    break;
                case MSG_TRY_DOWNLOAD:
                    startNextDownload();
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    onTaskSucceeded((LoadTask) msg.obj);
                    break;
                case MSG_CANCEL_PRIORITY:
                    cancelPriorityTasks();
                    break;
                case MSG_DOWNLOAD_ERROR:
                    onTaskFailed((LoadTask) msg.obj);
                    break;
            }
            // Keeps the download loop running. While any task remains, one MSG_TRY_DOWNLOAD stays
            // pending, and the hasMessages check stops more than one from being queued.
            if (!workHandler.hasMessages(MSG_TRY_DOWNLOAD) && !CommonUtils.isEmpty(tasks)) {
                workHandler.sendEmptyMessageDelayed(MSG_TRY_DOWNLOAD, 100L);
            }
            long useTime = System.currentTimeMillis() - start;
            if (useTime >= 300) {
                Log.i("ImageLoadManag", "handleMessage takes too long :" + useTime + " ms") ;
            }
        }
    };

    private ImageLoadManager() {
        // Field initializers have already created workHandler when this runs. So the init message
        // is queued ahead of any request and sets cacheDir and diskCache on the worker first.
        sendMessage(MSG_INIT, null);
    }

    public static ImageLoadManager getInstance() {
        if (instance == null) {
            synchronized (ImageLoadManager.class) {
                if (instance == null) {
                    instance = new ImageLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the memory cache only: it returns null on a miss even if the file is on disk, and also
     * for an empty url.
     */
    public byte[] getImageData(String url) {
        if (!CommonUtils.isEmpty(url)) {
            LoadTask t = memoryCache.get(buildCacheKey(url));
            if (t != null) {
                return t.data;
            }
        }
        return null;
    }

    public void loadImage(ImageRequest request) {
        if (CommonUtils.isEmpty(request.url)) {
            return;
        }
        String cacheKey = buildCacheKey(request.url);
        LoadTask memTask = memoryCache.get(cacheKey);
        // A memory hit calls the observer at once on the caller's thread and queues nothing.
        if (memTask != null) {
            if (request.getObserver() != null) {
                request.getObserver().onSuccess(request.url, memTask.data);
            }
            return;
        }
        // cacheDir can still be empty if this runs before MSG_INIT is handled. It is filled here
        // so the default filePath gets the image cache directory as its prefix.
        if (CommonUtils.isEmpty(cacheDir)) {
            refreshCacheDir();
        }
        LoadTask newTask = new LoadTask();
        newTask.cacheKey = cacheKey;
        newTask.url = request.url;
        newTask.tag = request.tag;
        // A storage path makes the task read and write that exact file instead of a disk cache
        // entry.
        if (!CommonUtils.isEmpty(request.storage)) {
            newTask.customStorage = true;
            newTask.filePath = request.storage;
        } else {
            newTask.filePath = cacheDir + newTask.cacheKey;
        }
        newTask.priority = request.getPriority();
        newTask.listeners = new ArrayList<>();
        newTask.retries = 0;
        if (request.getObserver() != null) {
            newTask.listeners.add(request.getObserver());
        }
        sendMessage(MSG_REQUEST_TASK, newTask);
    }

    /**
     * Runs later on the worker and cancels by url. Every listener merged into that task is
     * affected, not just this caller's.
     */
    public void cancelRequest(String url) {
        if (CommonUtils.isEmpty(url)) {
            return;
        }
        sendMessage(MSG_CANCEL_REQUEST, url);
    }

    private void initOnWorker() {
        Thread.currentThread().setName("ImageLoadManag");
        refreshCacheDir();
        ensureDiskCache();
    }

    private void refreshCacheDir() {
        cacheDir = CachePaths.getImageCacheDir();
    }

    private void ensureDiskCache() {
        if (diskCache == null) {
            if (CommonUtils.isEmpty(cacheDir)) {
                refreshCacheDir();
            }
            diskCache = new DiskImageCache(cacheDir);
        }
    }

    private void processTask(LoadTask task) {
        // An existing custom file wins, and the task never enters the queue. If the file is
        // missing, the disk cache lookup below uses the custom path as its key.
        if (task.customStorage && FileUtils2.fileExists(task.filePath)) {
            task.data = FileUtils2.readBytes(task.filePath);
            postSuccess(task);
            return;
        }
        try {
            // A cached entry that fails the image header check is deleted, and the task goes on to
            // download. An IOException is only printed and also leads to a download.
            if (diskCache != null && diskCache.contains(task.filePath)) {
                task.data = diskCache.get(task.filePath);
                if (ImageUtils.isValidImageBytes(task.data)) {
                    postSuccess(task);
                    return;
                } else {
                    diskCache.remove(task.filePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Requests for a url that is already queued or downloading are merged. The new listeners
        // join the existing task, and its priority only moves toward the smaller, more urgent
        // number, which forces a re-sort.
        LoadTask t = findTask(task.url);
        if (t != null) {
            t.listeners.addAll(task.listeners);
            if (t.priority > task.priority) {
                t.priority = task.priority;
                Collections.sort(tasks, (left, right) -> (Integer.compare(left.priority, right.priority)));
            }
        } else {
            task.state = 1;
            tasks.add(task);
            // Collections.sort is stable, so a new task lands after existing tasks of the same
            // priority. For example, adding priority 1 to [0, 1, 2] gives [0, 1, new 1, 2].
            Collections.sort(tasks, (left, right) -> (Integer.compare(left.priority, right.priority)));
            idle = false;
        }
    }

    private void cancelTask(String url) {
        LoadTask task = findTask(url);
        if (task != null) {
            removeTask(task, true);
        }
    }

    private void startNextDownload() {
        // Starts at most one download per MSG_TRY_DOWNLOAD.
        LoadTask task = findNextWaiting();
        if (task != null) {
            task.state = 2;
            startDownload(task);
        }
        logQueueState();
    }

    private void logQueueState() {
        List<Integer> runIndexes = new ArrayList<>();
        List<Integer> waitIndexes = new ArrayList<>();
        for (int i = 0 ; i < tasks.size(); i++) {
            if (tasks.get(i).state == 1) {
                waitIndexes.add(i);
            } else {
                runIndexes.add(i);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Run:");
        for (Integer i : runIndexes) {
            sb.append(i).append(",");
        }
        sb.append("----Wait:");
        for (Integer i : waitIndexes) {
            sb.append(i).append(",");
        }
    }

    /**
     * Success is posted before the custom file or the disk cache entry is written, so a listener can
     * run before that file exists. The task is removed with cancelled=false, so no cancel event is sent.
     */
    private void onTaskSucceeded(LoadTask task) {
        downloadSpeed.addTask(task);
        removeTask(task, false);
        postSuccess(task);
        if (task.customStorage) {
            FileUtils2.writeBytes(task.data, task.filePath);
        } else if (diskCache != null) {
            diskCache.put(task.filePath, task.data);
        }
        notifyIdle();
    }

    /**
     * Removes only tasks whose priority is exactly 10. They are collected first because removing
     * from tasks inside a for-each over it would throw ConcurrentModificationException.
     */
    private void cancelPriorityTasks() {
        List<LoadTask> toCancel = new ArrayList<>();
        for (LoadTask task : tasks) {
            if (task.priority == 10) {
                toCancel.add(task);
            }
        }
        for (LoadTask task : toCancel) {
            removeTask(task, true);
        }
    }

    private void onTaskFailed(LoadTask task) {
        // A task missing from the list was already cancelled or removed, so a late error for it is
        // ignored.
        if (!tasks.contains(task)) {
            return;
        }
        removeTask(task, false);
        // retries counts repeats, not attempts. Priority 0 allows 2, so the url is fetched three
        // times before postFailure; priority 1 is fetched twice and any other priority once. A
        // retry goes back through processTask, so it rechecks both caches and rejoins the queue as
        // waiting.
        int maxRetries = maxRetriesFor(task.priority);
        if (task.retries < maxRetries) {
            task.retries++;
            processTask(task);
        } else {
            postFailure(task);
        }
    }

    private void postSuccess(LoadTask task) {
        // Also used for cache hits in processTask, for tasks that were never queued.
        ImageBinder.mainHandler.post(() -> ImageLoadManager.this.deliverSuccess(task));
    }

    /**
     * Listeners are cleared after delivery so the cached task cannot call them again. The task
     * itself then becomes the memory cache entry, keeping its url and data for later hits.
     */
    private void deliverSuccess(LoadTask task) {
        if (!CommonUtils.isEmpty(task.listeners)) {
            for (LoadCallback observer : task.listeners) {
                if (observer != null) {
                    observer.onSuccess(task.url, task.data);
                }
            }
            task.listeners.clear();
        }
        memoryCache.put(task.cacheKey, task);
    }

    private void postCancelled(LoadTask task) {
        ImageBinder.mainHandler.post(() -> deliverCancelled(task));
    }

    /**
     * Neither this nor deliverFailure touches the memory cache, so a later loadImage for the same
     * url starts over.
     */
    private static void deliverCancelled(LoadTask task) {
        if (!CommonUtils.isEmpty(task.listeners)) {
            for (LoadCallback observer : task.listeners) {
                if (observer != null) {
                    observer.onCancel(task.url);
                }
            }
            task.listeners.clear();
        }
    }

    private void postFailure(LoadTask task) {
        ImageBinder.mainHandler.post(() -> deliverFailure(task));
    }

    private static void deliverFailure(LoadTask task) {
        if (!CommonUtils.isEmpty(task.listeners)) {
            for (LoadCallback observer : task.listeners) {
                if (observer != null) {
                    observer.onFailure(task.url);
                }
            }
            task.listeners.clear();
        }
    }

    /**
     * Matches by url, not by cacheKey, and returns the first match.
     */
    private LoadTask findTask(String url) {
        for (LoadTask result : tasks) {
            if (result.url.equals(url)) {
                return result;
            }
        }
        return null;
    }

    /**
     * With cancelled true, the call is cancelled and listeners are told only when call is set,
     * which happens once startDownload has run. A task still waiting is just dropped from the
     * list.
     */
    private void removeTask(LoadTask task, boolean cancelled) {
        if (task != null) {
            if (cancelled && task.call != null) {
                task.call.cancel();
                // 请求取消的时候所有的请求对象都要投递一份请求取消的事件
                postCancelled(task);
            }
            tasks.remove(task);
        }
    }

    /**
     * index counts every task, running or not, so the limit applies to list position. With [run,
     * run, run, wait], the waiting task at index 3 starts; with [run, run, run, run, wait], index
     * 4 gives null until one of them leaves.
     */
    private LoadTask findNextWaiting() {
        int index = 0;
        while(index < this.tasks.size()) {
            if (tasks.get(index).state != 1) {
                ++index;
                continue;
            }
            // 最多并发请求数
            if (index < 4) {
                return tasks.get(index);
            }
            break;
        }
        return null;
    }

    private void startDownload(LoadTask task) {
        task.startTime = TimeUtils.getElapsedRealtime();
        Log.i("ImageLoadManager", "download - " + task.url + " -- priority == " + task.priority);
        // The fetch callbacks only fill fields and send a message, so the outcome is handled on
        // the worker thread in order with other messages.
        task.call = OkHttpFetcher.enqueueRequest(task.url, new ResultCallback<InputStream>() {

            @Override
            public void onResult(InputStream input) {
                task.data = FileUtils2.readAllBytes(input);
                task.endTime = TimeUtils.getElapsedRealtime();
                // Bytes that do not decode as an image count as a failure and follow the same
                // retry rule as a network error.
                if (ImageUtils.isValidImageBytes(task.data)) {
                    sendMessage(MSG_DOWNLOAD_SUCCESS, task);
                } else {
                    task.error = "isValidImage";
                    sendMessage(MSG_DOWNLOAD_ERROR, task);
                }
            }

            @Override
            public void onError(Throwable error) {
                task.error = error.toString();
                sendMessage(MSG_DOWNLOAD_ERROR, task);
            }
        });
    }

    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        workHandler.sendMessage(msg);
    }

    /**
     * Called only from onTaskSucceeded. idle and the idle callback fire only when that success
     * leaves the queue empty.
     */
    private void notifyIdle() {
        if (CommonUtils.isEmpty(tasks)) {
            idle = true;
            downloadSpeed.onIdle();
            ImageBinder.mainHandler.post(() -> ImageLoadManager.this.notifyIdleCallback());
        }
    }

    private void notifyIdleCallback() {
        if (idleCallback != null) {
            idleCallback.onIdle();
        }
    }

    /**
     * The key is the last path segment before any '?', then '_' and the MD5 of the whole url, so
     * different queries still give different keys. For x/y/pic.jpg?w=1, quIndex is 11, the last
     * '/' is at 3, and the key is pic.jpg_ plus the hash. With no '/' past index 0, the prefix is
     * empty.
     */
    private static String buildCacheKey(String url) {
        String result = "";
        int quIndex = url.indexOf("?");
        if (quIndex < 0) {
            quIndex = url.length();
        }
        if (quIndex > 0) {
            int liIndex = url.lastIndexOf("/", quIndex);
            if (liIndex > 0) {
                result = url.substring(liIndex + 1, quIndex);
            }
        }
        return result + "_" + MD5Utils.md5(url);
    }

    // 优先级对应的最大重试次数
    private int maxRetriesFor(int priority) {
        switch (priority) {
            case 0:
                return 2;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    public static class LoadTask {
        String url;
        String tag;
        /**
         * A lower value sorts first and is started first.
         */
        int priority;
        List<LoadCallback> listeners;
        /**
         * Set by startDownload; null while the task is still waiting.
         */
        Call call;

        byte[] data;
        /**
         * 0 until processTask queues the task, then 1 while waiting and 2 once its download has
         * started.
         */
        int state;
        String error;
        long startTime;
        long endTime;
        String cacheKey;
        String filePath;
        int retries;

        boolean customStorage;
    }

    public interface LoadCallback {
        void onSuccess(String url, byte[] data);
        void onFailure(String url);
        void onCancel(String url);
    }

    public static class ImageRequest {
        private String url;
        private String tag;
        private int priority;
        private LoadCallback observer;
        private String storage;

        ImageRequest(String url, String tag, int priority, LoadCallback observer, String storage) {
            this.url = url;
            this.tag = tag;
            this.priority = priority;
            this.observer = observer;
            this.storage = storage;
        }

        public static ImageRequestBuilder newBuilder() {
            return new ImageRequestBuilder();
        }

        public void setObserver(LoadCallback observer) {
            this.observer = observer;
        }

        public int getPriority() {
            return priority;
        }

        public LoadCallback getObserver() {
            return observer;
        }

        private static int defaultPriority() {
            return 1;
        }

        public static class ImageRequestBuilder {
            private String url;
            private String tag;
            private boolean hasPriority;
            private int priority;
            private LoadCallback observer;
            private String storage;

            ImageRequestBuilder(){}

            public ImageRequestBuilder setPriority(int priority) {
                this.priority = priority;
                this.hasPriority = true;
                return this;
            }

            public ImageRequestBuilder setObserver(LoadCallback observer) {
                this.observer = observer;
                return this;
            }

            public ImageRequestBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public ImageRequest build() {
                int priority = this.priority;
                // hasPriority lets an explicit 0 stand. setPriority(0) keeps 0 and two retries,
                // while a builder that never set it yields 1 and one retry.
                if (!this.hasPriority) {
                    priority = ImageRequest.defaultPriority();
                }

                return new ImageRequest(url, tag, priority, observer, storage);
            }

            public ImageRequestBuilder setTag(String tag) {
                this.tag = tag;
                return this;
            }

            public ImageRequestBuilder setStorage(String storage) {
                this.storage = storage;
                return this;
            }

            @Override
            public String toString() {
                return "ImageLoadManager.Request.RequestBuilder(url=" + this.url + ", tag=" + this.tag + ", priority=" + this.priority + ", observer=" + this.observer + ", storage=" + this.storage + ")";
            }
        }
    }

    public interface IdleCallback{
        void onIdle();
    }

}
