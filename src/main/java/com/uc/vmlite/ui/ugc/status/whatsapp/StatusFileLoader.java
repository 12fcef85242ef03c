/*
 * Mirrors the media files in the external "WhatsApp/Media/.Statuses" directory into a cache
 * directory and builds a newest-first list of UGCVideo items from that cache. The constructor
 * registers with the shared StatusDirObserver. If storage permission is held, it calls start,
 * which creates the cache directories and starts watching. For the "whatsapp_status" source, start
 * runs initTask: copy uncached files, delete cache files 7 or more days old, then load. Other
 * sources load at once. File events copy new or written files and reload. Each load runs in the
 * background under lock and posts a snapshot to the main thread for the listener and FeedCache.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppGlobals;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.permission.PermissionUtils;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.FileUtils2;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatusFileLoader implements StatusDirObserver.Listener {
    private String source;
    private File statusDir;
    private File cacheDir;
    private File videoCacheDir;
    /**
     * The observer is a process-wide singleton that StatusUnreadCounter also listens to; release
     * removes only this loader from it.
     */
    private StatusDirObserver statusObserver;
    private List<UGCVideo> statusList = new ArrayList<>();
    /**
     * Becomes true only in start's non-init branch or inside initTask after cleanup; until then
     * scheduleLoad does nothing, though file events still copy files into the cache.
     */
    private boolean loaded;
    /**
     * Guards statusList and keeps cleanup and loading from running at the same time on different
     * background tasks.
     */
    private Object lock = new Object();
    private StatusListListener listener;

    public StatusFileLoader(String source) {
        this.source = source;
        statusDir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statusObserver = StatusDirObserver.getInstance();
        statusObserver.addListener(this);
        // Creating the counter here registers it with the same observer, so added statuses are
        // counted whenever a loader exists.
        StatusUnreadCounter.getInstance();

        // Without permission nothing is created or watched; a caller must call start later, as
        // WaStatusFloatPresenter.onStatusGranted does.
        if (hasStoragePermission()) {
            start();
        }
    }

    private boolean hasStoragePermission() {
        return PermissionUtils.hasStoragePermission();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void start() {
        // Video items get poster URIs pointing into this directory, one file per status, named by
        // the hash of the status file name.
        cacheDir = new File(AppConfig.getConfig("gPathUgc") + "wacache");
        videoCacheDir = new File(Environment.getExternalStorageDirectory(), "/ElveRix/ugc/.wavideocache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdirs();
        }

        statusObserver.startWatching();

        // Only this source copies and cleans before loading; any other source lists whatever the
        // video cache already holds.
        if ("whatsapp_status".equals(source)) {
            BackgroundTask.fromRunnable(initTask).execute();
        } else {
            loaded = true;
            scheduleLoad();
        }
    }


    public void setListener(StatusListListener listener) {
        this.listener = listener;
    }

    /**
     * Each call queues a full rescan, so a CREATE followed by CLOSE_WRITE for one file causes two
     * loads.
     */
    public void scheduleLoad() {
        if (loaded) {
            BackgroundTask.fromRunnable(loadTask).execute();
        }
    }

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Local to each run, so every post hands over its own snapshot rather than the shared
            // statusList.
            final List<UGCVideo> videos = new ArrayList<>();
            synchronized (lock) {
                statusList.clear();
                // listFiles gives null when the directory is missing or unreadable; the list then
                // stays empty and an empty snapshot is posted.
                File[] videoFiles = videoCacheDir.listFiles();
                if (videoFiles != null) {
                    for (File file : videoFiles) {
                        UGCVideo video = new UGCVideo();
                        video.source = "wastatus";
                        video.setId(file.getName());
                        video.setUrl(file.getAbsolutePath());
                        // The cache file's modification time in milliseconds, kept as a string, is
                        // what the sort below orders by.
                        video.setUploadTime(String.valueOf(file.lastModified()));
                        if (WhatsAppHelper.isVideoSaved(video)) {
                            video.rank = 4;
                        }
                        if (WhatsAppHelper.isImageFile(file.getAbsolutePath())) {
                            video.setPoster(Uri.fromFile(file).toString());
                            // Bounds-only decode, so no pixels are loaded; a file that no longer
                            // exists yields 0 by 0.
                            int[] result = readImageSize(file.getAbsolutePath());
                            video.setPosterWidth(result[0]);
                            video.setPosterHeight(result[1]);
                        } else {
                            // For example a file named "a.mp4" maps to cacheDir plus the decimal
                            // value of "a.mp4".hashCode(), which may be negative; different names
                            // with equal hashes share one poster path.
                            String cachePath = cacheDir.getAbsolutePath() + File.separator + String.valueOf(file.getName().hashCode());
                            video.setPoster(Uri.fromFile(new File(cachePath)).toString());
                            int[] result = MediaThumbnailUtil.readVideoSize(file.getAbsolutePath());
                            // readVideoSize gives width, height and rotation; any rotation other
                            // than 0 or 180 swaps them, so a 1280x720 video at 90 degrees gets a
                            // 720-wide, 1280-high poster.
                            if (result[2] == 0 || result[2] == 180) { // orientation
                                video.setPosterWidth(result[0]);
                                video.setPosterHeight(result[1]);
                            } else {
                                video.setPosterWidth(result[1]);
                                video.setPosterHeight(result[0]);
                            }
                        }
                        statusList.add(video);
                    }
                    // Newest first: compare returns 1 when item1 is older, so times 2000 and 1000
                    // sort as 2000, then 1000; equal times compare as 0.
                    Collections.sort(statusList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByUploadTime((UGCVideo) o1, (UGCVideo) o2);
                        }

                        public int compareByUploadTime(UGCVideo item1, UGCVideo item2) {
                            // Millisecond timestamps are far below 2^53, so parsing them as
                            // doubles keeps them exact and the subtraction is reliable.
                            double time1 = Double.valueOf(item1.getUploadTime());
                            double time2 = Double.valueOf(item2.getUploadTime());
                            if (time1 - time2 == 0) {
                                return 0;
                            }
                            return Double.valueOf(item1.getUploadTime()) - Double.valueOf(item2.getUploadTime()) < 0 ? 1 : -1;
                        }
                    });
                }
                // Copied under the lock: a load started meanwhile rebuilds statusList before the
                // post below runs.
                videos.addAll(statusList);
            }

            // The listener is read when the post runs, so a release before then drops the result,
            // and FeedCache is updated only when a listener is set.
            AppGlobals.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStatusListLoaded(videos);
                        FeedCache.getInstance().setItems(source, videos);
                    }

                }
            });
        }
    };

    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // Cleanup and the loaded flag change together under the lock, so no load started by
            // scheduleLoad can see loaded before the initial copy has finished.
            synchronized (lock) {
                cleanOldCache();
                loaded = true;
            }

            // Runs directly on this background thread rather than being queued again.
            loadTask.run();
        }
    };

    /**
     * Additions, and files written since, are copied into the cache before the reload. Removals
     * only reload, so the cached copy stays and the item stays listed.
     */
    @Override
    public void onFileEvent(int eventType, String path) {
        // 1: a status file was added, 3: written
        if (eventType == 1 || eventType == 3) {
            copyStatusFile(path);
        }
        scheduleLoad();
    }

    /**
     * fileName is relative to the status directory as FileObserver reports it, and the copy keeps
     * the same name in the video cache; a failed copy is only printed and not retried.
     */
    private void copyStatusFile(String fileName) {
        File statusFile = new File(statusDir, fileName);
        File cacheFile = new File(videoCacheDir, fileName);
        try {
            FileUtils2.copyFile(statusFile, cacheFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void cleanOldCache() {
        File[] videoFiles = statusDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return WhatsAppHelper.isMediaFile(pathname.getName());
            }
        });

        if (videoFiles != null) {
            for (File file : videoFiles) {
                File targetFile = new File(videoCacheDir, file.getName());
                // Files already cached are left alone here; rewritten status files reach the cache
                // through onFileEvent instead.
                if (!targetFile.exists()) {
                    try {
                        FileUtils2.copyFile(file, targetFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        File[] cacheFiles = videoCacheDir.listFiles();
        if (cacheFiles != null) {
            for (File file : cacheFiles) {
                long diff = System.currentTimeMillis() - file.lastModified();
                // Whole days by integer division of 86,400,000 ms per day: a file 6 days 23 hours
                // old gives 6 and stays, one exactly 7 days old is deleted.
                if (diff / (24 * 3600 * 1000) >= 7) {
                    FileUtils2.deleteFile(file);
                }
            }
        }
    }

    /**
     * With inJustDecodeBounds, decodeFile normally returns null and only fills outWidth and
     * outHeight, so the recycle branch is a guard.
     */
    private int[] readImageSize(String path) {
        int[] result = new int[2];
        if (!FileUtils2.pathExists(path)) {
            return result;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        result[0] = options.outWidth;
        result[1] = options.outHeight;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Only this loader's registration is removed; watching is not stopped, since the observer is
     * shared.
     */
    public void release() {
        listener = null;
        statusObserver.removeListener(this);
    }
}
