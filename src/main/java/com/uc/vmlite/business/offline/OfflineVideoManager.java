/*
 * Keeps a cache of at most 10 mp4 videos for offline viewing, in offline_videos under the external
 * cache dir. sync runs on a private handler thread and rescans that folder. When the network
 * allows, it either fetches a remote list into pendingVideos or continues downloading from it, and
 * it queues itself again after 10 seconds. Each finished download raises downloadedCount, updates
 * the int state and starts the next download, while the poster is saved beside the video under the
 * file name's hash. When the network drops or the feed reports an ApiException, a once-a-day tip
 * offers the cached videos by notification or dialog.
 */
package com.uc.vmlite.business.offline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.download.DownloadManager3;
import com.uc.vmlite.download.DownloadTask2;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.NetworkMonitor;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.OfflineVideoRequest;
import com.uc.vmlite.ui.me.notice.NoticeNotifier;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;
import com.uc.vmlite.ui.ugc.status.whatsapp.MediaThumbnailUtil;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.utils.BitmapUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.utils.SwitchConfig;
import com.uc.vmlite.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfflineVideoManager implements NetworkMonitor.NetworkListener {

    /**
     * The single instance is created when the holder is first used, and creating it starts the
     * worker thread and registers both listeners.
     */
    private static class InstanceHolder {
        public static OfflineVideoManager INSTANCE = new OfflineVideoManager();
    }

    public interface OfflineDataCallback {
        void onDataReceived(List<UGCVideo> list);
    }

    private static OfflineVideoManager instance;

    /**
     * workHandler runs syncs, scans and delayed checks on the offline-thread looper, while
     * mainHandler delivers results and dialogs to the UI thread.
     */
    private Handler workHandler;
    private Handler mainHandler;

    /**
     * Values set by this code: 0 after a reset or expiry, 1 when the network rules out
     * downloading, 2 while fetching or downloading, 3 with 1 to 9 cached videos, 4 when a download
     * fails before any is cached, and 5 at 10 cached videos.
     */
    private volatile int state = 0;
    private volatile int downloadedCount = 0;
    /**
     * Empty until scanLocalVideos sets it; sync always scans before it can reach downloadNext, so
     * download and poster paths are built under the real folder.
     */
    private String cacheDir = "";

    /**
     * Remote videos not yet downloaded, filled by fetchRemoteList and taken from the front by
     * downloadNext.
     */
    private List<UGCVideo> pendingVideos = new CopyOnWriteArrayList();
    /**
     * Rebuilt by every scan and appended to after each successful download; loadVideos hands out a
     * copy.
     */
    private List<UGCVideo> localVideos = new CopyOnWriteArrayList();

    /**
     * Maps a poster URI to the PNG path it is saved to; downloadNext fills it and the image
     * listener reads it.
     */
    private HashMap<String, String> downloadPaths = new HashMap();
    private HashMap<String, UGCVideo> downloadingVideos = new HashMap();

    /**
     * A sync that finds state 5 returns without queueing another refresh, so this loop stops once
     * 10 videos are cached until restartSync or another scheduleRefresh call.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            sync(false);
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(String url, long totalSize, long curSize) {
        }

        @Override
        public void onDownloadFailed(String url, int code, String message) {
            // A failure sets 4 when nothing has been downloaded yet, else 3 or 5 from the count,
            // and it does not start the next download. The next sync goes past it and calls
            // downloadNext() again.
            if (downloadedCount == 0) {
                state = 4;
            } else {
                updateState();
            }
        }

        @Override
        public void onDownloadSuccess(String url, String path) {
            // The entry is built on the worker thread, the same thread where scans rebuild
            // localVideos.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    final File file = new File(path);
                    localVideos.add(buildVideo(file));
                }
            });
            // The count, removal and updateState come before downloadNext, so on the tenth success
            // state becomes 5 and downloadNext stops the chain.
            downloadedCount++;
            downloadingVideos.remove(url);
            updateState();
            downloadNext();
            OfflineStatistics.reportDownloadOk();
        }

        @Override
        public void onDownloadCancelled(String url) {
        }
    };

    private ImageLoadingListener imageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
            BackgroundTask.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    // The PNG is written in a background task, to the path stored under the same
                    // URI that downloadNext passed to loadImage.
                    BitmapUtils.saveAsPng(loadedImage, downloadPaths.get(imageUri));
                }
            }).execute();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private OfflineVideoManager() {
        initHandlers();
    }

    private void initHandlers() {
        // Work posted to workHandler runs one task at a time on this thread.
        HandlerThread handlerThread = new HandlerThread("offline-thread");
        handlerThread.start();
        this.workHandler = new Handler(handlerThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Feed errors reach handleException, which offers the offline tip only for an
        // ApiException.
        FeedCache.getInstance().addObserver(this::handleException);
        NetworkMonitor.getInstance().addListener(this);
    }

    public static OfflineVideoManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    public void restartSync() {
        // After one second on the worker thread the state is reset to 0 and sync(true) runs, so
        // neither state 5 nor state 2 stops it and the folder is rescanned.
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = 0;
                sync(true);
            }
        }, 1000L);
    }

    public void scheduleRefresh() {
        // Removing the old callback first keeps at most one refresh pending, so repeated calls
        // only push the next sync out to 10 seconds.
        this.workHandler.removeCallbacks(this.refreshRunnable);
        this.workHandler.postDelayed(this.refreshRunnable, 10000L);
    }

    public void loadVideos(final OfflineDataCallback callback) {
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                List videos;
                // The list is copied so that later scans or downloads do not change what the
                // callback receives. It is null when the folder was just created, has expired or
                // holds no mp4.
                if (scanLocalVideos()) {
                    videos = new ArrayList(localVideos);
                } else {
                    videos = null;
                }
                final List data = videos;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataReceived(data);
                    }
                });
            }
        });
    }

    public void handleException(Exception e) {
        if (e instanceof ApiException) {
            showOfflineTips();
        }
    }

    @Override
    public void onNetworkChanged(boolean connected, int type) {
        // A disconnect waits 3 seconds and checks again, so a short drop that recovers shows no
        // tip.
        if (!connected) {
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!NetworkUtils.isConnected()) {
                        showOfflineTips();
                    }
                }
            }, 3L * 1000);
        }
    }

    private void showOfflineTips() {
        if (!SwitchConfig.isOfflineVideoEnabled()) {
            return;
        } else if (this.state != 3 && this.state != 5) {
            return;
        }

        // Tips are shown at most once per day
        String lastShownDay = PrefUtils.getString("offline_tips_show_day", "");
        String formatDotDate = TimeUtils.formatDotDate(System.currentTimeMillis());
        // A stored day string equal to today's formatDotDate value means a tip was already handled
        // today.
        if (TextUtils.equals(lastShownDay, formatDotDate)) {
            return;
        } else if (!DeviceUtils.shouldEnablePush(BaseApplication.getAppContext())) {
            final int size;
            if (this.downloadedCount > 10) {
                size = 10;
            } else {
                size = this.downloadedCount;
            }
            NoticeNotifier.getInstance(BaseApplication.getAppContext()).showOfflineNotification(size);
            OfflineStatistics.reportNotificationShow();
        } else if (BaseApplication.getInstance().getTopActivity() != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OfflineVideoManager.this.showWatchDialog();
                }
            });
        }

        // The day is stored on every path that reaches this line, including when no activity is on
        // top and nothing was shown.
        PrefUtils.putString("offline_tips_show_day", formatDotDate);
    }

    private void showWatchDialog() {
        final Activity topActivity = BaseApplication.getInstance().getTopActivity();
        // The dialog is skipped on the offline screen itself and on a detail page whose source is
        // offline_video.
        if (topActivity == null
                || topActivity instanceof OfflineVideoActivity
                || topActivity instanceof VideoDetailActivity && TextUtils.equals(((VideoDetailActivity) topActivity).getSource(), "offline_video")) {
            return;
        }

        final String tipsText = BaseApplication.getStringById(R.string.offline_video_watch_tips);
        final String sureText = BaseApplication.getStringById(R.string.offline_video_watch_sure);
        final String cancelText = BaseApplication.getStringById(R.string.offline_video_watch_cancel);
        final DialogHelper dialog = new DialogHelper(BaseApplication.getInstance().getTopActivity());
        dialog.showConfirmCancelDialog("", tipsText, sureText, cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.openOfflineVideo("dialog");
                dialog.dismissDialog();
                OfflineStatistics.reportWatchNowClick();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissDialog();
                OfflineStatistics.reportCancelClick();
            }
        });
        OfflineStatistics.reportDialogShow();
    }

    private void sync(boolean ignoreFinished) {
        if (!SwitchConfig.isOfflineVideoEnabled()) {
            return;
        } else if (!ignoreFinished && state == 5) {
            return;
        } else if (state == 2) {
            scheduleRefresh();
            return;
        }
        try {
            // The scan refreshes downloadedCount and state and may wipe an expired folder; if it
            // throws, the error is printed and sync continues with whatever the scan had set.
            scanLocalVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checked again because the scan may have just found 10 files.
        if (state == 5) {
            return;
        } else if (isNetworkOkForDownload()) {
            state = 2;
            // An empty pending list needs a new remote list; otherwise the remaining entries are
            // downloaded first.
            if (pendingVideos == null || pendingVideos.size() <= 0) {
                fetchRemoteList();
            } else {
                downloadNext();
            }
            scheduleRefresh();
        } else {
            state = 1;
            scheduleRefresh();
        }
    }

    private boolean isNetworkOkForDownload() {
        NetworkInfo cachedNetworkInfo = NetworkUtils.getCachedNetworkInfo();
        // Any connected Wi-Fi qualifies unless a detail page is on top; other connections qualify
        // only under the hour rule below.
        if (cachedNetworkInfo == null || !cachedNetworkInfo.isConnected()) {
            return false;
        } else if (BaseApplication.getInstance().getTopActivity() instanceof VideoDetailActivity) {
            return false;
        } else if (cachedNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            // Off Wi-Fi, downloads are only allowed in the early-morning hours
            Time time = new Time();
            time.setToNow();
            // The test hour > 0 && hour <= 5 admits 01:00 to 05:59, so 00:30 and 06:00 both return
            // false; shouldEnablePush must also be false.
            if (time.hour > 0 && time.hour <= 5) {
                if (!DeviceUtils.shouldEnablePush(BaseApplication.getAppContext())) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean scanLocalVideos() {
        boolean tmpHasVideos = false;
        this.localVideos.clear();
        File file = new File(BaseApplication.getInstance().getExternalCacheDir() + "/offline_videos");
        this.cacheDir = file.getAbsolutePath();
        if (!file.exists()) {
            // A new folder holds no videos, so the scan returns false and leaves the count and
            // state unchanged.
            file.mkdirs();
            return false;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return false;
        }
        // Cached videos are discarded three days after the last download
        long lastTime = PrefUtils.getLong("offline_last_time");
        // 259200000 ms equals 3 × 24 × 3,600,000. When it expires, the folder's contents are
        // deleted, the count and state are reset to 0, and the scan reports no videos.
        if (System.currentTimeMillis() - lastTime > 259200000) {
            FileUtils2.deleteRecursively(file, false);
            this.downloadedCount = 0;
            this.state = 0;
            return false;
        }
        int count = 0;
        // Only .mp4 names count and at most 10 are taken; File.listFiles gives no guaranteed
        // order, so which 10 depends on the file system.
        for (File videoFile : listFiles) {
            if (videoFile != null && videoFile.getName().endsWith(".mp4")) {
                count++;
                this.localVideos.add(buildVideo(videoFile));
                if (count >= 10) {
                    break;
                }
            }
        }
        // With 0 files, updateState leaves the state untouched, so an earlier 2 or 4 remains.
        this.downloadedCount = count;
        updateState();
        if (count > 0) {
            tmpHasVideos = true;
        }
        return tmpHasVideos;
    }

    private void updateState() {
        // For example, 10 gives 5, 4 gives 3, and 0 leaves the state as it was.
        if (this.downloadedCount >= 10) {
            this.state = 5;
        } else if (this.downloadedCount > 0) {
            this.state = 3;
        }
    }

    private UGCVideo buildVideo(File file) {
        UGCVideo video = new UGCVideo();
        video.source = "local";
        video.setShareChannel("offline_video");
        // The name hashed here is the id plus .mp4, as in downloadNext's poster path, so the PNG
        // saved there is found again.
        String posterPath = this.cacheDir + File.separator + file.getName().hashCode();
        // The id here is the file name including .mp4, not the remote video id.
        video.setId(file.getName());
        video.setUrl(file.getAbsolutePath());
        video.setPoster(Uri.fromFile(new File(posterPath)).toString());
        video.setUploadTime(String.valueOf(file.lastModified()));
        video.rank = 4;
        int[] videoSize = MediaThumbnailUtil.readVideoSize(file.getAbsolutePath());
        // When index 2 of readVideoSize is 0 or 180, entries 0 and 1 become width and height in
        // that order; any other value, such as 90, swaps them.
        if (videoSize[2] == 0 || videoSize[2] == 180) {
            video.setPosterWidth(videoSize[0]);
            video.setPosterHeight(videoSize[1]);
        } else {
            video.setPosterWidth(videoSize[1]);
            video.setPosterHeight(videoSize[0]);
        }
        return video;
    }

    private void fetchRemoteList() {
        Log.i("OfflineManager", "startDownload");
        OfflineVideoRequest.fetchOfflineVideos(new Callback2() {
            @Override
            public void onSuccess(Result result) {
                // Data of any other type, or no videos, only ends the downloading state; sync has
                // already scheduled the next refresh.
                List<UGCVideo> videos = result.data instanceof UGCVideoFeed ? ((UGCVideoFeed) result.data).getVideos() : null;
                if (videos != null && !videos.isEmpty()) {
                    // The fetched list replaces any leftover pending entries before downloading
                    // starts.
                    pendingVideos.clear();
                    pendingVideos.addAll(videos);
                    downloadNext();
                } else {
                    // Setting 0 and then calling updateState gives 0 when nothing is cached and 3
                    // or 5 otherwise, which clears the downloading state 2.
                    state = 0;
                    updateState();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.i("OfflineManager", "get offline data fail " + e.getMessage());
                state = 0;
                updateState();
                // sync already queued a refresh, and this call restarts the 10-second wait from
                // the moment of failure.
                scheduleRefresh();
            }
        }).execute();
    }

    private void downloadNext() {
        if (this.pendingVideos == null || this.pendingVideos.isEmpty()) {
            return;
        } else if (this.downloadedCount >= 10) {
            return;
        } else if (this.state == 5) {
            return;
        } else if (!isNetworkOkForDownload()) {
            // The video stays in the pending list and is tried again after the next refresh.
            scheduleRefresh();
        } else {
            UGCVideo video;
            try {
                // The list may be emptied elsewhere, for example by fetchRemoteList's clear,
                // between the isEmpty check and this removal; the resulting
                // IndexOutOfBoundsException ends the chain.
                video = this.pendingVideos.remove(0);
            } catch (IndexOutOfBoundsException e) {
                return;
            }

            String fileName = video.getId() + ".mp4";
            String filePath = this.cacheDir + File.separator + fileName;
            // An id whose canonical path leaves the cache folder, such as one containing ../, is
            // skipped and the next pending video is tried.
            if (!isInsideCacheDir(new File(filePath))) {
                downloadNext();
                return;
            }
            // The download URL is the key here and also the first argument of DownloadTask2.
            // onDownloadSuccess removes by its first parameter.
            this.downloadingVideos.put(video.getDownloadUrl(), video);
            DownloadTask2 downloadTask = new DownloadTask2(video.getDownloadUrl(), filePath, this.downloadListener);
            DownloadManager3.getInstance().addTask(downloadTask);
            String posterUri = video.getPoster();
            String posterPath = this.cacheDir + File.separator + String.valueOf(fileName.hashCode());
            // The URI is mapped to its save path before loadImage starts, so onLoadingComplete can
            // look the path up.
            this.downloadPaths.put(posterUri, posterPath);

            ImageLoader.getInstance().loadImage(posterUri, this.imageListener);
            // Writing the start time renews the three-day expiry that scanLocalVideos checks.
            PrefUtils.commitLong("offline_last_time", System.currentTimeMillis());
        }
    }

    private boolean isInsideCacheDir(File file) {
        try {
            String base = new File(this.cacheDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator keeps the folder itself and a sibling such as offline_videos2
            // from matching; a canonicalisation error counts as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
