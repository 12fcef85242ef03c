/*
 * Keeps the list of video and image downloads: starts downloads, merges saved records with files
 * found on storage, deletes items and raises a notice when downloads finish. State changes run on
 * one HandlerThread through handler.post, so tasks, taskMap, localItems and pendingNotices are
 * changed only on that worker, and query results come back through AppGlobals' handler.
 * startDownload builds a DownloadTask2 with this object as its listener and hands it to
 * DownloadManager3; the task's callbacks return here, update and persist the record through
 * DownloadManager, then go on to the caller's listener, held weakly per URL. Saved records are
 * read once per instance by loadSavedTasks, before the first start or query uses the task list.
 */
package com.uc.vmlite.download;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.uc.vmlite.common.AppGlobals;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.ui.me.notice.NoticeNotifier;
import com.uc.vmlite.ui.ugc.download.DownloadVideoReport;
import com.uc.vmlite.ui.ugc.download.MyDownloadActivity;
import com.uc.vmlite.ui.ugc.status.whatsapp.MediaThumbnailUtil;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.StorageUtils2;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.SwitchConfig;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager2 implements DownloadListener, DownloadStarter {

    /**
     * volatile so the double-checked getInstance hands other threads a fully constructed instance.
     */
    private static volatile DownloadManager2 instance;
    private HandlerThread workThread;
    private Handler handler;

    /**
     * Starts the worker thread whose Looper backs handler; every post in this class runs there,
     * one at a time and in posting order.
     */
    private DownloadManager2() {
        workThread = new HandlerThread("DownloadManager");
        workThread.start();
        handler = new Handler(workThread.getLooper());
        localItems = new ArrayList<DownloadInfo>();
    }

    /**
     * Double-checked locking: the outer check skips the lock after the first call, and the inner
     * check under the lock keeps two racing callers from each starting a worker thread.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Called on AppGlobals' handler with a fresh list copied from localItems, so later rebuilds do
     * not change it.
     */
    public interface QueryCallback {
        void onResult(List<DownloadInfo> items);
    }

    /**
     * types holds video source codes 0 to 4, where 0 means all; a null or empty list, or a null
     * callback, ends the query without any callback.
     */
    public void queryDownloads(final List<Integer> types, final QueryCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadDownloads(types, callback);
            }
        });
    }

    /**
     * Set true by every successful download and false by DownloadTips.markTipsShown; DownloadTips
     * reads it to decide whether tips may show.
     */
    boolean isTipsEnabled() {
        return tipsEnabled;
    }

    public void setTipsEnabled(boolean enabled) {
        tipsEnabled = enabled;
    }

    @Override
    public void startDownload(final DownloadTask task, final DownloadListener listener) {
        // task.url is the download URL and the key for listeners and tasks. Error 1 means no task
        // or name, and error 2 means no network. Both are reported synchronously on the caller
        // thread, before anything is queued.
        if (task == null || TextUtils.isEmpty(task.url)) {
            if (listener != null) {
                listener.onDownloadFailed(task == null ? null : task.url, 1, "");
            }
            return;
        }

        if (!NetworkUtils.isConnected()) {
            if (listener != null) {
                listener.onDownloadFailed(task.url, 2, "");
            }
            return;
        }

        // Runs on the worker. loadSavedTasks comes first so a URL saved earlier is found as an
        // existing task instead of being set up a second time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadSavedTasks();
                DownloadTask2 t = findTask(task.url);
                // A running task for the same URL keeps its download and its current listener;
                // this call's listener is not registered.
                if (t != null && t.isRunning()) {
                    return;
                }
                // One listener per URL: a later start replaces the earlier reference.
                listeners.put(task.url, new WeakReference<>(listener));
                // task.source picks the file name prefix.
                String filePath = buildFilePath(task.url, task.source);

                // New URL: build its record and list it in localItems and taskMap (by file path)
                // so updateStatus finds it when callbacks arrive.
                if (t == null) {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    t = new DownloadTask2(task.url, filePath, DownloadManager2.this);
                    downloadInfo.setId(DownloadManager2.this.extractFileId(task.url));
                    downloadInfo.setUrl(task.url);
                    downloadInfo.setCoverUrl(task.coverUrl);
                    downloadInfo.setSource(task.source);
                    // 2: downloading
                    downloadInfo.setStatus(2);
                    // Finish time is stamped when the download starts.
                    downloadInfo.setFinishTime(System.currentTimeMillis());
                    downloadInfo.setFilePath(filePath);
                    downloadInfo.setWidth(task.width);
                    downloadInfo.setHeight(task.height);
                    t.setInfo(downloadInfo);
                    tasks.add(t);
                    localItems.add(downloadInfo);
                    taskMap.put(filePath, downloadInfo);
                } else {
                    t.getInfo().setStatus(2);
                }
                // Both branches queue the task with DownloadManager3 and write the record through
                // DownloadManager.insertInfo.
                DownloadManager3.getInstance().addTask(t);
                saveItem(t.getInfo());
            }
        });
    }

    /**
     * Replaces any listener for uniqueKey; the reference is weak, so the caller must keep the
     * listener alive to keep getting callbacks.
     */
    public void registerListener(String uniqueKey, DownloadListener listener) {
        if (TextUtils.isEmpty(uniqueKey) || listener == null) {
            return;
        }
        listeners.put(uniqueKey, new WeakReference<>(listener));
    }

    /**
     * 查询下载信息
     */
    public DownloadInfo getDownloadInfo(String url, int source) {
        // Runs on the caller thread. A file already at the built path wins and yields a new record
        // carrying only status 4; otherwise the task's own record, or null when there is neither.
        String filePath = buildFilePath(url, source);
        if (FileUtils2.pathExists(filePath)) {
            DownloadInfo info = new DownloadInfo();
            // 4: finished
            info.setStatus(4);
            return info;
        }

        // tasks is a CopyOnWriteArrayList, so this read from the caller thread iterates a snapshot
        // while the worker changes the list.
        DownloadTask2 t = findTask(url);
        if (t != null) {
            return t.getInfo();
        }
        return null;
    }

    /**
     * onEmpty fires at once on the caller thread when there is nothing to delete; onDeleted fires
     * on the worker with the count.
     */
    public interface DeleteCallback {
        void onDeleted(int count);

        void onEmpty();
    }

    public void deleteFiles(final List<String> names, final DeleteCallback callback) {
        if (names == null || names.isEmpty()) {
            if (callback != null) {
                callback.onEmpty();
            }
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                int ok = 0;
                for (int i = 0; i < names.size(); i++) {
                    // Entries starting with "http" are task URLs: the download is cancelled and
                    // its record deleted, counted only when a task matches. Other entries are file
                    // paths, deleted and always counted. Example: one unknown URL plus one path
                    // gives onDeleted(1).
                    if (names.get(i).startsWith("http")) {

                        DownloadTask2 t = findTask(names.get(i));
                        if (t != null) {
                            DownloadManager3.getInstance().cancelTask(t);
                            tasks.remove(t);
                            if (t.getInfo() != null) {
                                DownloadManager2.this.deleteFromCache(t.getInfo().getFilePath());
                            }
                            ok++;
                        }
                    } else {
                        FileUtils2.deletePath(names.get(i));
                        deleteFromCache(names.get(i));
                        ok++;
                    }
                    // Scanned files use their absolute path as URL, so this removes either kind of
                    // entry from localItems.
                    removeLocalItem(names.get(i));
                }
                if (callback != null) {
                    callback.onDeleted(ok);
                }
            }
        });
    }

    @Override
    public void onDownloadSuccess(final String url, final String filePath) {
        // Runs on whichever thread DownloadManager3 runs task callbacks. Record updates are queued
        // to the worker while the media scan and the caller's listener run here, so the listener
        // can fire before the record shows status 4.
        DownloadManager2.this.setTipsEnabled(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Order: status 4 is recorded and persisted, the task leaves tasks, the video size
                // is filled in, then a notice is considered.
                DownloadManager2.this.updateStatus(url, 4);
                DownloadManager2.this.removeTask(url);
                DownloadManager2.this.fillMetadata(url);
                DownloadManager2.this.recordPendingNotice(url);
            }
        });

        WhatsAppHelper.scanMediaFile(filePath);
        DownloadListener l = listenerFor(url);
        if (l != null) {
            l.onDownloadSuccess(url, filePath);
        }
    }

    /**
     * A success on any screen but MyDownloadActivity counts as unseen, and the set drops repeated
     * URLs. The notice shows only once no task is running and VideoDetailActivity is not on top.
     */
    private void recordPendingNotice(String url) {
        if (!isOnMyDownload()) {
            pendingNotices.add(url);
        }
        if (allTasksDone() && !isOnVideoDetail()) {
            showUnseenNotice();
        }
    }

    /**
     * Also true when tasks is empty.
     */
    private boolean allTasksDone() {
        for (DownloadTask2 task : tasks) {
            if (task.isRunning()) {
                return false;
            }
        }
        return true;
    }

    private boolean isOnVideoDetail() {
        return BaseApplication.getInstance().getTopActivity() instanceof VideoDetailActivity;
    }

    private boolean isOnMyDownload() {
        return BaseApplication.getInstance().getTopActivity() instanceof MyDownloadActivity;
    }

    /**
     * Shows any pending notice from the worker, under the same checks as after a download.
     */
    public void notifyUnseenDownloads() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showUnseenNotice();
            }
        });
    }

    /**
     * Shows one notification with the count of unseen URLs, then clears them; while
     * MyDownloadActivity is on top the set is kept. Example: three URLs finished elsewhere give a
     * notice for 3.
     */
    private void showUnseenNotice() {
        if (SwitchConfig.isDownloadNoticeEnabled() && pendingNotices.size() > 0) {
            if (isOnMyDownload()) {
                return;
            }
            NoticeNotifier.getInstance(BaseApplication.getAppContext()).showDownloadNotification(pendingNotices.size());
            DownloadVideoReport.reportDownloadMessageShow();
            pendingNotices.clear();
        }
    }

    @Override
    public void onDownloadFailed(final String url, int error, String message) {
        // Status changes are queued to the worker; the caller's listener is called on this thread
        // right away.
        markFailed(url);
        DownloadListener l = listenerFor(url);
        if (l != null) {
            l.onDownloadFailed(url, error, message);
        }
    }

    /**
     * Used for both failure and cancellation, so a cancelled download is also recorded as status
     * 3. Progress on the task's record is reset, and updateStatus persists the status when the URL
     * is in localItems.
     */
    private void markFailed(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTask2 t = findTask(url);
                if (t != null && t.getInfo() != null) {
                    // 3: failed
                    t.getInfo().setStatus(3);
                    t.getInfo().setProgress(0);
                }
                updateStatus(url, 3);
            }
        });
    }

    @Override
    public void onDownloadCancelled(String url) {
        markFailed(url);
        DownloadListener l = listenerFor(url);
        if (l != null) {
            l.onDownloadCancelled(url);
        }
    }

    @Override
    public void onDownloadProgress(final String url, final long totalSize, long curSize) {
        DownloadListener l = listenerFor(url);
        if (l != null) {
            // Blends 5% of the total into the reported size, so the bar starts near 5% and still
            // ends at 100%. Example: total 1000 with cur 0 gives 50, cur 500 gives 525, cur 1000
            // gives 1000.
            curSize = (long) (curSize * 0.95f + totalSize * 0.05f);
            l.onDownloadProgress(url, totalSize, curSize);
        }
    }

    /**
     * Null when no listener was registered for url or it has been garbage-collected.
     */
    private DownloadListener listenerFor(String url) {
        WeakReference<DownloadListener> ref = listeners.get(url);
        return ref == null ? null : ref.get();
    }

    /**
     * taskMap is keyed by file path, so the in-memory item changes only when url equals a stored
     * path; the saved record is updated through DownloadManager either way.
     */
    public void updateNewFlag(final String url, final boolean isNew) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadInfo item = taskMap.get(url);
                if (item != null) {
                    item.setNew(isNew);
                }
                DownloadManager.getInstance().updateNewFlag(url, isNew);
            }
        });
    }

    /**
     * Rebuilds localItems from scratch in this order: saved records, video files, image files,
     * then each task's record, and posts a copy to the callback.
     */
    private void loadDownloads(List<Integer> options, QueryCallback callback) {
        if (options == null || options.isEmpty() || callback == null) {
            return;
        }

        localItems.clear();
        loadSavedTasks();
        scanVideoFiles(options);
        scanImageFiles();

        List<DownloadInfo> fromTasks = snapshotTasks();
        for (int i = 0; i < fromTasks.size(); i++) {
            localItems.add(fromTasks.get(i));
        }

        notifyResult(callback, new ArrayList<>(localItems));
    }

    /**
     * listFiles returns null when the movies directory is missing or unreadable; buildLocalItems
     * then adds nothing.
     */
    private void scanVideoFiles(List<Integer> options) {
        File[] files = new File(StorageUtils2.getMoviesDir()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname != null && pathname.getName() != null) {
                    String name = pathname.getName().toLowerCase();
                    // The prefix is matched ignoring case. Running downloads write to filePath +
                    // ".tmp", and those files are excluded here.
                    return name.startsWith("ElveRixLite".toLowerCase()) && !name.endsWith(".tmp") && name.endsWith(".mp4");
                }
                return false;
            }
        });
        buildLocalItems(options, files);
    }

    private void scanImageFiles() {
        File[] files = new File(StorageUtils2.getImagesDir()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname != null && pathname.getName() != null) {
                    String name = pathname.getName().toLowerCase();
                    return name.startsWith("ElveRixLite".toLowerCase()) && (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg"));
                }
                return false;
            }
        });
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Empty files are skipped. The id is the name's hash code, and the file serves as its
            // own URL and cover.
            if (f.length() > 0) {
                DownloadInfo item = new DownloadInfo();
                // file type 2: image
                item.setFileType(2);
                item.setId(String.valueOf(f.getName().hashCode()));
                item.setFilePath(f.getAbsolutePath());
                item.setUrl(f.getAbsolutePath());
                item.setCoverUrl(Uri.fromFile(f).toString());
                item.setFinishTime(f.lastModified());
                item.setStatus(4);
                localItems.add(item);
            }
        }
    }

    /**
     * Turns each non-empty video file into a finished record whose source comes from its name
     * prefix, keeps only the sources in options, and takes cover and new flag from a saved record
     * with the same path.
     */
    private void buildLocalItems(List<Integer> options, File[] files) {
        if (options == null || files == null) {
            return;
        }
        for (File f : files) {
            if (f.length() <= 0 || TextUtils.isEmpty(f.getName())) {
                continue;
            }

            DownloadInfo item = new DownloadInfo();
            // file type 1: video
            item.setFileType(1);
            // These prefix checks are case-sensitive, unlike the file filter, so a name that
            // passed only by ignoring case gets source 4.
            if (f.getName().startsWith("ElveRixLite_wa")) {
                item.setSource(1);
            } else if (f.getName().startsWith("ElveRixLite_fb")) {
                item.setSource(2);
            } else if (f.getName().startsWith("ElveRixLite_ins")) {
                item.setSource(3);
            } else {
                item.setSource(4);
            }

            // option 0 accepts every source
            if (!options.contains(0)
                    && !(item.getSource() == 1 && options.contains(1))
                    && !(item.getSource() == 2 && options.contains(2))
                    && !(item.getSource() == 3 && options.contains(3))
                    && !(item.getSource() == 4 && options.contains(4))) {
                // Example: options [1, 3] keeps only ElveRixLite_wa and ElveRixLite_ins files.
                continue;
            }
            // dir is resolved on first use and created if absent.
            if (dir == null) {
                ensureDir();
            }
            // Default cover is a file in the download directory named by the video name's hash
            // code, the same path DownloadPaths.getDownloadPath gives for that name.
            String name = dir.getAbsolutePath() + File.separator + String.valueOf(f.getName().hashCode());
            item.setId(f.getName());
            item.setFilePath(f.getAbsolutePath());
            item.setUrl(f.getAbsolutePath());
            item.setCoverUrl(Uri.fromFile(new File(name)).toString());
            item.setFinishTime(f.lastModified());
            item.setStatus(4);

            // A record for this path, loaded by loadSavedTasks or added on success, overrides the
            // default cover and the new flag.
            DownloadInfo cached = taskMap.get(item.getFilePath());
            if (cached != null) {
                item.setCoverUrl(cached.getCoverUrl());
                item.setNew(cached.isNew());
            }
            localItems.add(item);
        }
    }

    private void ensureDir() {
        dir = DownloadPaths.getDownloadDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Each task's record in list order, appended after the scanned files.
     */
    private List<DownloadInfo> snapshotTasks() {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadTask2 t : tasks) {
            list.add(t.getInfo());
        }
        return list;
    }

    private void notifyResult(final QueryCallback callback, final List<DownloadInfo> results) {
        if (callback == null) {
            return;
        }
        // Delivers on AppGlobals' handler, not on the worker.
        AppGlobals.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(results);
            }
        });
    }

    /**
     * Example: source 2 with url ".../v/abc.mp4" gives "<movies dir>/ElveRixLite_fb_abc.mp4". Any
     * source other than 1–3 uses the plain "ElveRixLite" prefix.
     */
    private String buildFilePath(String url, int source) {
        String folderPath = StorageUtils2.getMoviesDir();
        StringBuffer sb = new StringBuffer();
        sb.append(folderPath);
        sb.append(File.separator);
        switch (source) {
            case 1:
                sb.append("ElveRixLite_wa");
                break;
            case 2:
                sb.append("ElveRixLite_fb");
                break;
            case 3:
                sb.append("ElveRixLite_ins");
                break;
            default:
                sb.append("ElveRixLite");
        }
        String id = extractFileId(url);
        sb.append("_" + id + ".mp4");
        return sb.toString();
    }

    private String extractFileId(String url) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (!url.contains(".mp4")) {
            return "";
        }

        String mp4Url = url.substring(0, url.indexOf(".mp4"));
        if (StringUtils.isEmpty(mp4Url)) {
            return "";
        }

        String[] id = mp4Url.split("/");

        if (id.length == 0) {
            return "";
        }
        return id[id.length - 1];
    }

    /**
     * Linear scan returning the first task whose URL equals url; null for an empty url.
     */
    public DownloadTask2 findTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (DownloadTask2 t : tasks) {
            if (url.equals(t.getUrl())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Runs at most once per instance. Every saved record enters taskMap by path; each unfinished
     * one without a task becomes a task marked failed (3), since nothing is downloading it, and
     * startDownload can restart it.
     */
    private void loadSavedTasks() {
        if (loaded) {
            return;
        }
        loaded = true;
        List<DownloadInfo> items = DownloadManager.getInstance().queryBySource(0);
        if (items == null || items.isEmpty()) {
            return;
        }
        for (DownloadInfo item : items) {
            taskMap.put(item.getFilePath(), item);
            if (item.getStatus() != 4 && findTask(item.getUrl()) == null) {
                DownloadTask2 t = new DownloadTask2(item.getUrl(), item.getFilePath(), this);
                item.setStatus(3);
                t.setInfo(item);
                tasks.add(t);
            }
        }
    }

    /**
     * Only records in localItems change. Status 4 also marks the record new and puts it in taskMap
     * so later scans reuse its cover and flag; every change is persisted by file path.
     */
    private void updateStatus(String url, int status) {
        DownloadInfo item = findLocalItem(url);
        if (item != null) {
            item.setStatus(status);
            if (status == 4) {
                item.setNew(true);
                taskMap.put(item.getFilePath(), item);
            }
            saveItemFor(item.getFilePath(), item);
        }
    }

    private DownloadInfo findLocalItem(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (int i = 0; i < localItems.size(); i++) {
            if (url.equals(localItems.get(i).getUrl())) {
                return localItems.get(i);
            }
        }
        return null;
    }

    /**
     * Removes only the first item whose URL matches.
     */
    private void removeLocalItem(String url) {
        if (TextUtils.isEmpty(url) || tasks == null) {
            return;
        }
        for (int i = 0; i < localItems.size(); i++) {
            if (url.equals(localItems.get(i).getUrl())) {
                localItems.remove(i);
                break;
            }
        }
    }

    /**
     * Removes the first matching task; the list is copy-on-write, so threads iterating it
     * meanwhile keep their snapshot.
     */
    private void removeTask(String url) {
        if (TextUtils.isEmpty(url) || tasks == null) {
            return;
        }
        for (int i = 0; i < tasks.size(); i++) {
            if (url.equals(tasks.get(i).getUrl())) {
                tasks.remove(i);
                break;
            }
        }
    }

    /**
     * The video size is read only while width is still 0; size holds width, then height.
     */
    private void fillMetadata(String url) {
        DownloadInfo item = findLocalItem(url);
        if (item != null && item.getWidth() == 0) {
            int[] size = MediaThumbnailUtil.readVideoSize(item.getFilePath());
            item.setWidth(size[0]);
            item.setHeight(size[1]);
        }
    }

    /**
     * New records are inserted; later changes go through saveItemFor, keyed by path.
     */
    private void saveItem(DownloadInfo item) {
        DownloadManager.getInstance().insertInfo(item);
    }

    private void saveItemFor(String path, DownloadInfo item) {
        DownloadManager.getInstance().updateInfo(path, item);
    }

    private void deleteFromCache(String path) {
        DownloadManager.getInstance().deleteByPath(path);
    }

    /**
     * Set before the saved records are read, so an empty result is not queried again either.
     */
    private boolean loaded;
    /**
     * Copy-on-write list: callers and task callbacks on other threads iterate it while the worker
     * adds and removes tasks.
     */
    private List<DownloadTask2> tasks = new CopyOnWriteArrayList<DownloadTask2>();
    /**
     * Keyed by URL with weak values, so a listener nobody else holds can be collected.
     */
    private Map<String, WeakReference<DownloadListener>> listeners = Collections.synchronizedMap(new HashMap<String, WeakReference<DownloadListener>>());
    private boolean tipsEnabled = false;
    private File dir;
    /**
     * Records keyed by file path, filled from saved records, new downloads and successes.
     */
    private Map<String, DownloadInfo> taskMap = new HashMap<String, DownloadInfo>();
    /**
     * URLs finished off MyDownloadActivity and not yet announced.
     */
    private HashSet<String> pendingNotices = new HashSet<String>();
    /**
     * Rebuilt by every query; also holds new downloads so status updates can find them.
     */
    private List<DownloadInfo> localItems;
}
