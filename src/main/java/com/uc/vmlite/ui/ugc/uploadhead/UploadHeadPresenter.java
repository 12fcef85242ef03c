/*
 * Mirrors the in-progress upload list for an upload header: it seeds from UploadStorage, then
 * follows Upload and compose events to refresh, update or drop rows. Updates reach the UI in two
 * ways: list size goes to UploadHeadCallback.onCountChanged, and single-item changes go to
 * onItemChanged. List-wide changes also call notifyDataSetChanged on the adapter. When an upload
 * starts, a wake lock is held, and every upload event pushes back a release 10 s later. register
 * and unregister attach and detach the same two listener instances.
 */
package com.uc.vmlite.ui.ugc.uploadhead;

import android.os.Handler;
import android.os.Looper;

import com.uc.vmlite.manager.wakelock.WakeLockHolder;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.Upload.UploadStorage;
import com.uc.vmlite.ui.ugc.Upload.compose.VideoComposeGlobalListener;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;

import java.util.ArrayList;
import java.util.List;

class UploadHeadPresenter {

    private UploadItemAdapter adapter;
    private Handler handler;
    private UploadHeadCallback callback;
    /**
     * Holds the wake lock taken in uploadListener.onStart; hideRunnable releases it.
     */
    private WakeLockHolder taskScheduler;

    /**
     * Posted only through scheduleHide, so the release comes 10 s after the latest upload event,
     * before the 60 s timeout given to acquireWakeLock.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            taskScheduler.releaseWakeLock();
        }
    };

    private Upload.Listener uploadListener = new Upload.Listener() {
        @Override
        public void onStart(UgcVideoInfo videoInfo) {
            super.onStart(videoInfo);
            // Replaces the whole list from storage instead of inserting one item, so rows match
            // the storage's uploading list at this moment.
            refreshList(UploadStorage.getInstance().getUploadingList());
            taskScheduler.acquireWakeLock("UPLOAD_HEADER", 60000L);
            scheduleHide();
        }

        @Override
        public void onProgress(UgcVideoInfo videoInfo) {
            super.onProgress(videoInfo);
            updateItem(videoInfo);
            scheduleHide();
        }

        @Override
        public void onSuccess(UgcVideoInfo videoInfo, UGCVideo info) {
            super.onSuccess(videoInfo, info);
            updateItem(videoInfo);
            scheduleHide();
        }

        @Override
        public void onFailed(UgcVideoInfo videoInfo) {
            super.onFailed(videoInfo);
            updateItem(videoInfo);
            scheduleHide();
        }

        @Override
        public void onFailedDelete(UgcVideoInfo videoInfo) {
            super.onFailedDelete(videoInfo);
            removeItem(videoInfo);
            scheduleHide();
        }

    };

    private VideoComposeGlobalListener composeListener = new VideoComposeGlobalListener() {
        @Override
        public void onProgress(UgcVideoInfo videoInfo) {
            updateItem(videoInfo);
        }

        @Override
        public void onSuccess(UgcVideoInfo videoInfo) {
            // Forces the progress to 100 before notifying, so the row shows the compose as
            // finished even if the last progress event stopped short.
            videoInfo.composeProgress = 100F;
            updateItem(videoInfo);
        }

        @Override
        public void onStart(UgcVideoInfo videoInfo) {

        }

        @Override
        public void onFailed(UgcVideoInfo videoInfo) {
            updateItem(videoInfo);
        }
    };

    /**
     * The list object given to the adapter in getAdapter; it is never reassigned, only cleared,
     * refilled or trimmed in place before notifying.
     */
    private List<UgcVideoInfo> uploadList = new ArrayList<>();

    UploadHeadPresenter(UploadHeadCallback callback) {
        // When recording is not supported the list starts empty and is first filled by the refresh
        // in onStart.
        if (UgcFeedParser.isRecordSupported()) {
            uploadList.addAll(UploadStorage.getInstance().getUploadingList());
        }
        this.callback = callback;
        taskScheduler = new WakeLockHolder();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Built once on first call; refreshList and removeItem call the adapter directly, so this must
     * have run before an event reaches them.
     */
    UploadItemAdapter getAdapter() {
        if (adapter == null) {
            adapter = new UploadItemAdapter(uploadList, this::onItemRemove);
        }
        return adapter;
    }

    /**
     * Row-removal callback handed to the adapter; a null item is ignored.
     */
    private void onItemRemove(UgcVideoInfo videoInfo) {
        if (videoInfo != null) {
            removeItem(videoInfo);
        }
    }

    void register() {
        Upload.addListener(uploadListener);
        Upload.addComposeListener(composeListener);
    }

    void unregister() {
        Upload.removeListener(uploadListener);
        Upload.removeComposeListener(composeListener);
    }

    private void refreshList(List<UgcVideoInfo> list) {
        uploadList.clear();
        uploadList.addAll(list);
        callback.onCountChanged(uploadList.size());
        adapter.notifyDataSetChanged();
    }

    private void removeItem(UgcVideoInfo videoInfo) {
        uploadList.remove(videoInfo);
        adapter.notifyDataSetChanged();
        callback.onCountChanged(uploadList.size());
    }

    /**
     * The row is notified first so its final state is drawn; when state equals 3 the row is then
     * dropped 2 s later on the main thread.
     */
    private void updateItem(UgcVideoInfo result) {
        callback.onItemChanged(result);
        if (result.state == 3) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> removeItemLater(result), 2000L);
        }
    }

    private void removeItemLater(UgcVideoInfo result) {
        removeItem(result);
    }

    /**
     * Cancelling before reposting keeps one pending release: with progress every second and the
     * last event at t, the lock is released at t + 10 s.
     */
    private void scheduleHide() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 10 * 1000);
    }

    interface UploadHeadCallback {
        void onCountChanged(int count);

        void onItemChanged(UgcVideoInfo info);
    }
}
