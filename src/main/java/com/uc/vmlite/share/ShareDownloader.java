/*
 * Downloads a video or image to a local path through DownloadManager3 and reports the outcome
 * through DownloadCallback. While it runs, a bottom dialog shows the poster, a percentage and a
 * cancel button. If the target file already exists, onSuccess is called at once with no dialog and
 * no download. The cancel button and the download listener share the cancelled flag: once the user
 * cancels, later manager callbacks are ignored, so the caller is not told twice. Each instance
 * keeps one task and one dialog in its fields.
 */
package com.uc.vmlite.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.download.DownloadManager3;
import com.uc.vmlite.download.DownloadTask2;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ImageLoaderManager;

import java.io.File;

public class ShareDownloader {

    private ProgressBar progressBar;
    private TextView progressText;
    private Dialog progressDialog;

    private Context context;
    private String targetPath;
    private DownloadTask2 task;
    /**
     * Set by the cancel button and reset to false by each startDownload.
     */
    private boolean cancelled;

    /**
     * The context must be an Activity, because showProgressDialog casts it to one.
     */
    public ShareDownloader(Context context) {
        this.context = context;
    }

    public void download(final UGCVideo ugcVideo, final DownloadCallback callback) {
        // A missing video or empty URL gives onFailure right away, before any path is built.
        if (ugcVideo == null || TextUtils.isEmpty(ugcVideo.getUrl())) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        String filePath;
        String url;
        // Image URLs use the default share path, which needs no context; all other media use the
        // context-based path.
        if (isImageMedia(ugcVideo)) {
            filePath = getDefaultFilePath(ugcVideo);
        } else {
            filePath = getFilePath(ugcVideo);
        }
        targetPath = filePath;
        File file = new File(filePath);
        // Any existing file at the path counts as already downloaded; its size and contents are
        // not checked.
        if (file.exists()) {
            if (callback != null) {
                callback.onSuccess(filePath);
            }
            return;
        }

        showProgressDialog(ugcVideo.getPoster(), callback);
        url = ugcVideo.getUrl();
        // When the labels hold an SD watermark entry with a non-empty value, that URL is
        // downloaded instead, but the target path is still the one derived from the video.
        UGCVideo.UGCVideoLabel sdWatermark = UgcFeedParser.findSdWatermarkUrl(ugcVideo.getLabels());
        if (sdWatermark != null && !TextUtils.isEmpty(sdWatermark.getLabelValue())) {
            url = sdWatermark.getLabelValue();
        }
        startDownload(ugcVideo.getId(), filePath, url, callback);
    }

    private void showProgressDialog(String poster, final DownloadCallback callback) {
        // With a finishing activity no dialog is shown, yet the download still starts; the
        // progress views stay null, so progress updates are skipped.
        if (((Activity) context).isFinishing()) {
            return;
        }

        progressDialog = new Dialog(context, R.style.DialogTransparent);
        progressDialog.setContentView(R.layout.ugc_share_preparing);
        ImageView ivPoster = progressDialog.findViewById(R.id.ivPoster);
        progressBar = progressDialog.findViewById(R.id.progressBar1);
        progressText = progressDialog.findViewById(R.id.tvProgressText);
        progressText.setText("0%");

        if (!TextUtils.isEmpty(poster)) {
            ImageLoaderManager.getInstance().displayImage2(poster, ivPoster,
                    ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_video));
        } else {
            ivPoster.setVisibility(View.GONE);
        }

        progressDialog.findViewById(R.id.shareCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before cancelTask, so any listener callbacks caused by the
                // cancel are ignored and the caller gets onCancel only from here.
                cancelled = true;
                DownloadManager3.getInstance().cancelTask(task);
                dismissProgressDialog();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        // Back-press cannot close the dialog, so the cancel button is the only way to stop the
        // download.
        progressDialog.setCancelable(false);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = DeviceUtils.getScreenWidth(context);
        window.setAttributes(attr);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnim);

        progressDialog.show();
    }

    private void startDownload(final String videoId, final String filePath,
                               String remoteUrl, final DownloadCallback callback) {
        cancelled = false;

        targetPath = filePath;
        // The task is kept in a field so the cancel button can pass it to cancelTask.
        task = new DownloadTask2(remoteUrl, filePath, new DownloadListener() {
            @Override
            public void onDownloadSuccess(String mediaUrl, String path) {
                if (cancelled) {
                    return;
                }
                // The dialog closes first, and a file that is missing after a reported success is
                // treated as a failure.
                dismissProgressDialog();
                File file = new File(path);
                if (!file.exists()) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(path);
                }
            }

            @Override
            public void onDownloadFailed(String mediaUrl, int errorCode, String errorMessage) {
                if (cancelled) {
                    return;
                }
                if (callback != null) {
                    callback.onFailure();
                }
                dismissProgressDialog();
            }

            @Override
            public void onDownloadCancelled(String mediaUrl) {
                if (cancelled) {
                    return;
                }
                if (callback != null) {
                    callback.onCancel();
                }
                dismissProgressDialog();
            }

            @Override
            public void onDownloadProgress(String mediaUrl, long totalSize, long currentSize) {
                if (cancelled) {
                    return;
                }
                if (progressText != null && progressBar != null
                        && totalSize != 0) {
                    // For example, 2500 of 10000 bytes gives 25; a zero total is skipped by the
                    // check above.
                    int progress = (int) (currentSize * 100 * 1.0 / totalSize);
                    // The bar only moves forward, and values above 100 are dropped, so late or
                    // out-of-order reports never move it back.
                    if (progressBar.getProgress() < progress && progress <= 100) {
                        progressBar.setProgress(progress);
                        progressText.setText(progress + "%");
                    }
                }
            }
        });

        DownloadManager3.getInstance().addTask(task);
    }

    private String getFilePath(UGCVideo ugcVideo) {
        ShareManager shareManager = ShareManager.getInstance();
        return shareManager.getSharePath(context, ShareTypes.ShareChannel.Download, ugcVideo);
    }

    private String getDefaultFilePath(UGCVideo ugcVideo) {
        ShareManager shareManager = ShareManager.getInstance();
        return shareManager.getDefaultSharePath(ShareTypes.ShareChannel.Download, ugcVideo);
    }

    private void dismissProgressDialog() {
        // Errors from dismiss are printed, and the field is cleared in every case, so later calls
        // do nothing.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progressDialog = null;
        }
    }

    /**
     * Matches a substring anywhere in the lower-cased URL, so "a.JPG?x=1" counts as an image but
     * "a.jpeg" does not.
     */
    private boolean isImageMedia(UGCVideo ugcVideo) {
        boolean result = false;
        if (ugcVideo == null || TextUtils.isEmpty(ugcVideo.getUrl())) {
            return false;
        }
        if (ugcVideo.getUrl().toLowerCase().contains(".jpg")
                || ugcVideo.getUrl().toLowerCase().contains(".png")
                || ugcVideo.getUrl().toLowerCase().contains(".gif")) {
            result = true;
        }
        return result;
    }

    public interface DownloadCallback {
        void onSuccess(String filePath);

        void onFailure();

        void onCancel();
    }
}
