/*
 * Drives an album screen for picking a local video to post. The constructor wires a
 * LocalVideoLoader to an album view whose callbacks record the selection, open previews, post, or
 * close the activity. onCreateImpl subscribes to the loader, then requests permissions and starts
 * the scan only once they are granted; each loader result reaches onChanged and switches the view
 * between list and empty state. Posting checks duration, path and network, may go through a login
 * dialog, copies the file into an internal cache file on a background thread, then submits an
 * upload and finishes the activity.
 */
package com.uc.vmlite.business.localvideos;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.image.CachePaths;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.LocalMedia;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.manager.user.LoginListener;
import com.uc.vmlite.permission.PermissionCallback;
import com.uc.vmlite.permission.PermissionConstants;
import com.uc.vmlite.permission.PermissionUtils;
import com.uc.vmlite.permission.PermissionsManager;
import com.uc.vmlite.record.RecordCallback;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppStatusStats;
import com.uc.vmlite.utils.MD5Utils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.thread.TimedRunnable;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class LocalVideoPresenter extends LifecyclePresenter implements Observer {
    private LocalVideoAlbumView albumView;
    private LocalVideoLoader loader;
    private Activity activity;
    private LocalMedia selectedMedia;
    /**
     * Used only by requestMvTab and may stay null.
     */
    private RecordCallback recorder;
    /**
     * active is true between onCreateImpl and onDestroyImpl; started is true between onStartImpl
     * and onStopImpl.
     */
    private boolean active = false;
    private boolean started = false;

    public LocalVideoPresenter(Activity activity) {
        this.activity = activity;
        loader = new LocalVideoLoader(this.activity);
        albumView = new LocalVideoAlbumView(this.activity, new LocalVideoAlbumView.AlbumListener() {
            @Override
            public void onPostClick() {
                uploadSelectedMedia();
                AlbumTracker.trackPostClick();
            }

            @Override
            public void onBackClick() {
                LocalVideoPresenter.this.activity.finish();
            }

            @Override
            public void onMediaPreview(LocalMedia media) {
                onMediaClicked(media);
            }

            // The selected media is what Post uploads; a preview only opens the detail
            // screen.
            @Override
            public void onMediaSelected(LocalMedia media) {
                selectedMedia = media;
            }
        });
    }

    public View getAlbumView() {
        return albumView;
    }

    public void setRecorder(RecordCallback recorder) {
        this.recorder = recorder;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        // The observer is registered before any scan starts, so the result of startScan reaches
        // showVideos.
        loader.observe(this, this);
        active = true;
        // A permanent denial opens the app settings and returns without requesting permissions or
        // scanning.
        if (PermissionUtils.isDeniedPermanently(activity, PermissionConstants.PERMISSIONS)) {
            PermissionUtils.openAppSettings(activity);
            return;
        }

        PermissionsManager.getInstance().requestPermissions(activity, PermissionConstants.PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                loader.startScan();
            }

            @Override
            public void onDenied(String[] permissions) {
                // The isFinishing check keeps finish from being called on an activity that is
                // already closing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    protected void onStartImpl() {
        started = true;
    }

    @Override
    protected void onStopImpl() {
        started = false;
    }

    @Override
    public void onDestroyImpl() {
        // Detaching here stops later scan results from reaching a destroyed presenter.
        loader.removeObserver(this);
        active = false;
    }

    @Override
    public void onChanged(Object o) {
        // The loader publishes a List<LocalMedia> or null, so the unchecked cast holds.
        showVideos((List<LocalMedia>) o);
    }

    public void showVideos(List<LocalMedia> localVideos) {
        // A null list and an empty list both lead to the empty state.
        if (localVideos != null && localVideos.size() != 0) {
            albumView.showList();
            albumView.setLocalVideos(localVideos);
        } else {
            albumView.showEmpty();
        }
    }

    private void onMediaClicked(LocalMedia media) {
        if (media == null) {
            return;
        }
        UGCVideo video = buildVideoItem(media);
        // The same tag is used as the feed cache key and as the detail screen's arguments.
        FeedCache.getInstance().insertItem(uploadTag(), 0, video);
        if (video != null) {
            NavigationUtils.openVideoDetail(video, uploadTag(), false, uploadTag());
        }
    }

    public void handleActivityResult(int requestCode, int resultCode) {
        // Only request code 1 with RESULT_OK passes success up to this activity's caller and
        // closes it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void uploadSelectedMedia() {
        if (selectedMedia == null) {
            return;
        }
        // Durations are in milliseconds, so the allowed range is 3000 to 180000 ms inclusive. For
        // example, a 2500 ms clip gets the minimum-length toast, 180000 passes, and 180001 gets
        // the maximum-length toast.
        if (isTooShort(selectedMedia)) {
            ToastUtils.showShortRes(R.string.video_time_length_min);
            return;
        }
        if (isTooLong(selectedMedia)) {
            ToastUtils.showShortRes(R.string.video_time_length_max);
            return;
        }
        // The checks run in order (selection, minimum, maximum, path, network), and the first
        // failure shows a toast and returns.
        final UGCVideo video = buildVideoItem(selectedMedia);
        if (video == null) {
            ToastUtils.showShortRes(R.string.whatsapp_status_post_fail);
            return;
        }
        if (!NetworkUtils.isConnectedCached()) {
            ToastUtils.showShortRes(R.string.g_network_error);
            return;
        }
        WhatsAppStatusStats.reportAction61();
        // Without a login, the upload starts from onLoginSuccess, and only if a uid already exists.
        // The cancel and failure callbacks do nothing.
        if (!LoginHelper.isLoggedIn()) {
            HashMap<String, Object> map = new HashMap<>();
            LoginHelper.showPostLoginDialog(activity, map, new LoginListener() {
                @Override
                public void onLoginSuccess() {
                    if (LoginHelper.getUid() != null) {
                        copyThenUpload(video);
                    }
                }
                @Override
                public void onLoginCancel() {
                }
                @Override
                public void onLoginFailure() {
                }
            });
        } else {
            copyThenUpload(video);
        }
    }

    // Copies the picked video into the internal cache before uploading it.
    private void copyThenUpload(final UGCVideo video) {
        final String internalCachePath = CachePaths.getDataDir() + File.separator + System.currentTimeMillis() + ".vcache";
        copyFileAsync(video.getUrl(), internalCachePath, new CopyCallback() {
            @Override
            public void onResult(boolean success) {
                // copyFile calls onResult directly on the background thread that did the copy, so
                // submitUpload and the failure toast run on that thread.
                if (success) {
                    submitUpload(video, internalCachePath);
                } else {
                    ToastUtils.showShort("upload failure, invalid origin upload file path");
                }
            }
        });
    }

    private void submitUpload(UGCVideo video, String internalCachePath) {
        UgcVideoInfo videoInfo = new UgcVideoInfo();
        if (LoginHelper.getCurrentUser() != null) {
            videoInfo.uid = LoginHelper.getCurrentUser().getUid();
            videoInfo.ticket = LoginHelper.getCurrentUser().getTicket();
        }
        videoInfo.uid = LoginHelper.getUid();
        videoInfo.videoPath = internalCachePath;
        videoInfo.srcVideoPath = internalCachePath;
        videoInfo.coverImagePath = video.getPoster().replace("file://", "");
        videoInfo.mFrom = video.source;
        videoInfo.id = String.valueOf(System.currentTimeMillis());
        videoInfo.recordType = 2;
        videoInfo.selfCoverImage = true;
        if (LoginHelper.getCurrentUser() != null) {
            videoInfo.uid = LoginHelper.getCurrentUser().getUid();
            videoInfo.ticket = LoginHelper.getCurrentUser().getTicket();
        }
        // A hashing failure is only printed, and the upload is still submitted with whichever
        // fields were set.
        try {
            videoInfo.md5 = MD5Utils.fileMd5ByPath(videoInfo.videoPath);
            videoInfo.coverImageMd5 = MD5Utils.fileMd5ByPath(videoInfo.coverImagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The activity is finished right after the upload is handed off.
        Upload.upload(videoInfo);
        if (activity != null) {
            activity.finish();
        }
    }

    private void copyFileAsync(final String sourcePath, final String targetPath, final CopyCallback callback) {
        ThreadUtils.execute(new TimedRunnable(new Runnable() {
            @Override
            public void run() {
                copyFile(sourcePath, targetPath, callback);
            }
        }, "upload:onFileAdd()"));
    }

    private void copyFile(String sourcePath, String targetPath, CopyCallback callback) {
        File fromFile = new File(sourcePath);
        File toFile = new File(targetPath);
        try {
            // The boolean from FileUtils2.copyFile is passed on as is, and any exception is
            // reported as false.
            boolean success = FileUtils2.copyFile(fromFile, toFile);
            if (callback != null) {
                callback.onResult(success);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public void requestMvTab() {
        notifyMvRequested();
    }

    private void notifyMvRequested() {
        // With no recorder set, an MV request does nothing.
        if (recorder != null) {
            recorder.onMvRequested();
        }
    }

    private UGCVideo buildVideoItem(LocalMedia media) {
        String path = media.getSourcePath();
        // Returns null when there is no source path; callers treat null as a failure or skip the
        // item.
        if (path == null) {
            return null;
        }
        UGCVideo video = new UGCVideo();
        video.setShareChannel(uploadTag());
        video.source = "local";
        // The source path serves as both the id and the playback URL.
        video.setId(path);
        video.setUrl(path);
        // Media that came through LocalVideoLoader has a non-null source path here, so its cover
        // path was set by assignCoverPaths.
        Uri uri = Uri.fromFile(new File(media.getCoverPath()));
        video.setPoster(uri.toString());
        return video;
    }

    private boolean isTooShort(LocalMedia media) {
        return media != null && media.getDuration() < 1000 * 3;
    }

    private boolean isTooLong(LocalMedia media) {
        return media != null && media.getDuration() > 1000 * 180;
    }

    private interface CopyCallback {
        void onResult(boolean success);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isActive() {
        return active;
    }

    private String uploadTag() {
        return "upload_album_video";
    }
}
