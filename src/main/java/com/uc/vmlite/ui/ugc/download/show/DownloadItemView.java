/*
 * Shows one downloaded or downloading file as a grid cell: a cover image, duration, play icon, a
 * progress overlay and a failure overlay, chosen by the bound item's status. bindData sets up the
 * cell from a DownloadItemData, and while a download runs the view listens to DownloadManager2 and
 * updates the item's status, progress and length as events arrive. Taps, long presses, share and
 * retry go out through the DownloadActionListener set with setItemCallback, which must be set
 * before any of them happen. Covers, durations and sizes that are not stored are worked out on
 * background tasks, guarded so a recycled view does not show another item's result.
 */
package com.uc.vmlite.ui.ugc.download.show;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.download.DownloadInfo;
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.ui.ugc.download.DownloadActionListener;
import com.uc.vmlite.ui.ugc.status.whatsapp.MediaThumbnailUtil;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.TimeUtils;
import com.uc.vmlite.utils.ToastUtils;

import java.io.File;

public class DownloadItemView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, DownloadListener, MediaThumbnailUtil.ThumbnailCallback {

    /**
     * In NORMAL a tap previews a completed item; in EDIT a tap toggles selection.
     */
    private enum ViewMode {
        NORMAL,EDIT
    }

    private ImageView coverImage;
    private View maskView;
    private View downloadingContainer;
    private ProgressBar progressBar;
    private TextView progressText, durationView,newTag;
    private ImageView playIcon;
    private View failContainer;
    private ImageView selectButton, shareButton, retryButton;
    private DownloadItemData itemData;
    private DownloadActionListener callback;
    /**
     * Starts NORMAL; the adapter sets it again on every bind through enterEditMode or
     * exitEditMode.
     */
    private ViewMode mode = ViewMode.NORMAL;

    public DownloadItemView(Context context) {
        super(context);
    }

    public DownloadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views exist only once the layout is inflated, so they are looked up here; the
     * constructors alone leave every child field null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        setOnClickListener(this);
        shareButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        setOnLongClickListener(this);
    }

    private void findViews() {
        coverImage = (ImageView) findViewById(R.id.iv_download_cover);
        maskView = findViewById(R.id.iv_download_mask);
        downloadingContainer = findViewById(R.id.view_downloading_container);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_download_progress);
        progressText = (TextView) findViewById(R.id.tv_download_progress);
        durationView = (TextView) findViewById(R.id.tv_video_duration);
        playIcon = (ImageView) findViewById(R.id.ivPlayIcon);
        failContainer = findViewById(R.id.view_download_fail_container);
        selectButton = (ImageView) findViewById(R.id.iv_select_button);
        shareButton = (ImageView) findViewById(R.id.iv_share_button);
        retryButton = (ImageView) findViewById(R.id.iv_download_retry_button);
        newTag = (TextView) findViewById(R.id.tv_video_new);

        // Starts the cell in the downloading state at 0%, because itemData is still null and
        // getProgress returns 0 until bindData runs.
        showDownloading();
    }

    private void showDownloading() {
        maskView.setVisibility(View.VISIBLE);
        downloadingContainer.setVisibility(View.VISIBLE);
        failContainer.setVisibility(View.GONE);

        updateProgress();
    }

    /**
     * Shows a whole percent clamped to 100; reaching 100 hides the overlays even before a success
     * event sets status 4.
     */
    private void updateProgress() {
        int progress = getProgress();
        if (progress>100) {
            progress = 100;
        }
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);

        if (progress == 100) hideOverlays();
    }

    private void hideOverlays() {
        maskView.setVisibility(View.GONE);
        downloadingContainer.setVisibility(View.GONE);
        failContainer.setVisibility(View.GONE);
    }

    private void showFailed() {
        maskView.setVisibility(View.VISIBLE);
        failContainer.setVisibility(View.VISIBLE);
        downloadingContainer.setVisibility(View.GONE);
    }

    public void setItemCallback(DownloadActionListener cb) {
        callback = cb;
    }

    /**
     * Only switches visibility; the select icon itself is chosen in bindData and on taps.
     */
    public void enterEditMode() {
        mode = ViewMode.EDIT;
        selectButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
    }

    /**
     * Needs itemData to be bound. The share button is shown again only for completed items; for
     * other statuses it keeps whatever visibility it had.
     */
    public void exitEditMode() {
        mode = ViewMode.NORMAL;
        selectButton.setVisibility(View.GONE);
        // status 4: download completed
        if (itemData.getStatus()== 4) shareButton.setVisibility(View.VISIBLE);
    }

    public DownloadItemData getBindData() {
        return itemData;
    }

    /**
     * Statuses 1 and 2 both show the progress overlay, but only 2, which is also what a retry
     * sets, registers with DownloadManager2 for live events. Status 3 shows the failure overlay
     * and 4 hides all overlays and fills in a missing width and height. Any other status leaves
     * the overlays as the previous bind left them, which matters because views are recycled.
     */
    public void bindData(DownloadItemData data) {
        itemData = data;
        loadCover(data);
        updateDuration();
        updatePlayIcon();
        switch (data.getStatus()) {
            case 1:
                showDownloading();
                updateProgress();
                break;
            case 2:
                showDownloading();
                registerDownloadListener();
                updateProgress();
                break;
            case 3: // failed
                showFailed();
                break;
            case 4: // completed
                setWidthAndHeight(data);
                hideOverlays();
                break;
        }
        // Reset on every bind so a recycled view does not keep the previous item's selection icon.
        selectButton.setImageDrawable(getResources().getDrawable(itemData.isSelected() ? R.drawable.icon_selected : R.drawable.icon_unselect));
        newTag.setVisibility(itemData.isNew()?VISIBLE:GONE);
    }

    private void registerDownloadListener() {
        DownloadManager2.getInstance().registerListener(itemData.getUrl(), this);
    }

    /**
     * Whole percent of bytes received, 0 when nothing is bound or the length is unknown; for
     * example 512 of 1024 gives 512 * 100 / 1024 = 50.
     */
    private int getProgress() {
        if (itemData == null || itemData.getLength() == 0) return 0;
        return (int) (itemData.getProgress() * 100 / itemData.getLength());
    }

    @Override
    public void onClick(View v) {
        // The whole cell and both buttons share this listener, so the source view decides which
        // action runs.
        if (v == this) {
            onItemTapped();
        } else if (v == shareButton) {
            if (itemData.getStatus() == 4) callback.onItemShare(itemData);
        } else if (v == retryButton) {
            // Marks the item status 2 and shows the progress overlay right away, before the
            // listener starts the download; this view is passed along with the item.
            itemData.setStatus(2);
            showDownloading();
            callback.onItemDownload(itemData, this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        callback.onItemLongClick(itemData);
        itemData.setSelected(true);
        selectButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_selected));
        callback.onItemSelected(itemData);
        return true;
    }

    /**
     * Any tap clears the new mark and persists that through DownloadManager2 by URL. In NORMAL
     * mode only a completed item (status 4) opens a preview; in EDIT mode the tap flips selection
     * and reports the new state.
     */
    private void onItemTapped() {
        if(itemData.isNew()){
            itemData.setNew(false);
            newTag.setVisibility(GONE);
            DownloadManager2.getInstance().updateNewFlag(itemData.getUrl(),itemData.isNew());
        }
        if (mode == ViewMode.NORMAL) {
            if (itemData.getStatus()== 4) callback.onItemPreview(itemData);
            return;
        }

        itemData.setSelected(!itemData.isSelected());
        selectButton.setImageDrawable(getResources().getDrawable(itemData.isSelected() ? R.drawable.icon_selected : R.drawable.icon_unselect));

        if (itemData.isSelected()) callback.onItemSelected(itemData);
        else callback.onItemDeselected(itemData);
    }

    private void loadCover(DownloadInfo data) {
        String coverUrl = data.getCoverUrl();
        coverImage.setTag(null);
        if (TextUtils.isEmpty(coverUrl)) {
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.ugc_default_video_cover_color));
            coverImage.setImageDrawable(colorDrawable);
            return;
        }

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.ugc_default_video_cover_color));
        coverImage.setImageDrawable(colorDrawable);

        if (coverUrl.startsWith("http"))
            ImageLoaderManager.getInstance().displayImage2(data.getCoverUrl(), coverImage, ImageLoaderManager.createDefaultOptions());
        else {
            String coverPath = coverUrl.replace("file://", "");
            if (coverPath == null || !FileUtils2.pathExists(coverPath))
                downloadCover(data.getFilePath(), coverPath);
            else
                ImageLoaderManager.getInstance().displayImage2(coverUrl, coverImage, ImageLoaderManager.createDefaultOptions());
        }
    }

    /**
     * Tags the image with the target path so only the matching callback may update it.
     */
    private void downloadCover(String videoUrl, String coverPath) {
        coverImage.setTag(coverPath);
        MediaThumbnailUtil.createThumbnailAsync(videoUrl, coverPath, 0L, this);
    }

    @Override
    public void onThumbnailLoaded(String coverPath, Bitmap bitmap) {
        // Ignored once the view has been rebound to another item or another cover.
        if (coverImage.getTag() == null || !coverImage.getTag().equals(coverPath)) return;
        coverImage.setImageBitmap(bitmap);
    }

    @Override
    public void onThumbnailFailed(String coverPath) {
        if (coverImage.getTag() == null || !coverImage.getTag().equals(coverPath)) return;
        coverImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_default_video));
    }

    /**
     * Runs only for an item without a cover URL but with a URL; the thumbnail file is named by the
     * URL's hash code under localVideoImage in the gPathUgc config path, so one URL always maps to
     * the same file.
     */
    private void prepareLocalCover() {
        if (!TextUtils.isEmpty(itemData.getCoverUrl()) || itemData.getUrl() == null) return;
        String coverPath = AppConfig.getConfig("gPathUgc") + "localVideoImage" + File.separator + itemData.getUrl().hashCode();
        downloadCover(itemData.getFilePath(), coverPath);
    }

    private void updatePlayIcon() {
        // file type 2: image
        if(itemData.getFileType()== 2) playIcon.setVisibility(GONE);
        else playIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onDownloadSuccess(String url, String path) {
        // Events for a URL can reach a view that has since been rebound, so those for any other
        // URL are ignored. On success the item becomes completed and its duration, cover and size
        // are filled in.
        if (itemData == null || !TextUtils.equals(url, itemData.getUrl())) return;
        itemData.setStatus(4);
        hideOverlays();
        updateDuration();
        prepareLocalCover();
        loadVideoSize();
    }

    @Override
    public void onDownloadFailed(String url, int state, String msg) {
        if (itemData == null || !TextUtils.equals(url, itemData.getUrl())) return;

        itemData.setStatus(3);
        showFailed();
        // State 2 shows a network error message and state 0 a generic failure message; other
        // states fail without a message.
        if (state == 2) {
            ToastUtils.showShortRes(R.string.g_network_error);

        } else if (state == 0) {
            ToastUtils.showShortRes(R.string.ugc_share_download_fail);
        }
    }

    @Override
    public void onDownloadCancelled(String url) {
        if (itemData == null || !TextUtils.equals(url, itemData.getUrl())) return;
        // A cancelled download is shown as failed, which offers the retry button.
        itemData.setStatus(3);
        showFailed();
    }

    @Override
    public void onDownloadProgress(String url, long total, long downloaded) {
        if (itemData == null || !TextUtils.equals(url, itemData.getUrl())) return;
        // The event's total becomes the length only when none is known yet, so a known length is
        // never replaced.
        if (itemData.getLength() <= 0 && total>0) {
            itemData.setLength(total);
        }
        itemData.setProgress(downloaded);
        updateProgress();
    }

    /**
     * Images (file type 2) hide the duration. For other files a stored duration is formatted
     * directly; otherwise the text cached under the item's URL is used, and failing that the
     * duration is read from the file on a background task.
     */
    private void updateDuration() {
        if(itemData.getFileType()==2)  durationView.setVisibility(GONE);
        else {
            durationView.setVisibility(VISIBLE);
            if(itemData.getDuration()<=0){
                String duration = VideoMetaCache.getDuration(itemData.getUrl());
                if(!TextUtils.isEmpty(duration)){
                    durationView.setText(duration);
                    return;
                }
                final String path = itemData.getFilePath();
                // Captured so the result is applied to the item that asked, even if the view is
                // rebound in the meantime.
                final DownloadItemData item = itemData;
                BackgroundTask.fromRunnable(new Runnable() {
                    @Override
                    public void run() {
                        long duration = MediaThumbnailUtil.readDurationMs(path);
                        if(duration>0) applyDuration(item, duration);
                    }
                }).execute();
            } else durationView.setText(TimeUtils.formatDuration(itemData.getDuration()));
        }
    }
    /**
     * Called after a download succeeds; reads the video's width and height in the background and
     * stores them on the item only when both are positive.
     */
    private void loadVideoSize(){
        if(itemData!=null && (itemData.getWidth()<=0 || itemData.getHeight()<=0)){
            final DownloadItemData item = itemData;
            BackgroundTask.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    int[] size = MediaThumbnailUtil.readVideoSize(item.getFilePath());
                    if (size[0] > 0 && size[1] > 0) {
                        item.setWidth(size[0]);
                        item.setHeight(size[1]);
                    }
                }
            }).execute();
        }
    }

    /**
     * Posted to the main thread because it touches the text view. The item always gets the
     * duration, but the text is shown only while this view is still bound to that item; the
     * formatted string is cached under the item's URL for later binds.
     */
    private void applyDuration(final DownloadItemData item, final long duration){
        BackgroundTask.fromRunnableBuilder(new Runnable() {
            @Override
            public void run() {
                item.setDuration(duration);
                String durationStr = TimeUtils.formatDuration(item.getDuration());
                if (item == itemData) durationView.setText(durationStr);
                VideoMetaCache.putDuration(item.getUrl(),durationStr);
            }
        }).runOnMainThread(true).build().execute();

    }

    /**
     * Skips items that already have both dimensions. Otherwise the size cache, keyed by file path,
     * is tried first, then an image or video reader chosen by file type, and a result with both
     * sides positive is cached and stored on the item.
     */
    private void setWidthAndHeight(final DownloadItemData downloadItemData) {
        if (downloadItemData.getWidth() > 0 && downloadItemData.getHeight() > 0)
            return;
        BackgroundTask.fromRunnable(new Runnable() {
            @Override
            public void run() {
                int[] size = VideoMetaCache.getSize(downloadItemData.getFilePath());
                if (size == null || (size[0] == 0 || size[1] == 0)) {
                    if (WhatsAppHelper.isImageFile(downloadItemData.getFilePath()))
                        size = WhatsAppHelper.getImageSize(downloadItemData.getFilePath());
                    else size = MediaThumbnailUtil.readVideoSize(downloadItemData.getFilePath());
                }
                if (size[0] > 0 && size[1] > 0) {
                    VideoMetaCache.putSize(downloadItemData.getFilePath(),size);
                    downloadItemData.setWidth(size[0]);
                    downloadItemData.setHeight(size[1]);
                }
            }
        }).execute();
    }
}
