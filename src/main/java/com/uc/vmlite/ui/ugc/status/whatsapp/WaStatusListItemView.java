/*
 * Full-width list row for one status. It shows the relative upload time, a cover sized by the
 * poster's aspect ratio, a play icon for videos, and share and download actions. The cover loads
 * the same way as in the grid tile, from the poster file when it exists or by decoding frame 0
 * into that path. The view tag guards against late results after the row is rebound, and click
 * listeners are rebuilt on each bind so a recycled row acts on its current video.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.share.ShareHelper2;
import com.uc.vmlite.share.ShareStat;
import com.uc.vmlite.floatball.FloatBallManager;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.ToastUtils;

public class WaStatusListItemView extends FrameLayout implements MediaThumbnailUtil.ThumbnailCallback {

    private Context context;
    private View roundFrame;
    private TextView dateView;
    private ImageView coverView;
    private TextView downloadView;
    private TextView whatsAppView;
    private ImageView playIcon;
    private int itemWidth;
    private int narrowWidth;

    public WaStatusListItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.recycleview_item_wastatus_list, this);
        roundFrame = findViewById(R.id.roundFrameLayout);
        dateView = (TextView) findViewById(R.id.tvDate);
        coverView = (ImageView) findViewById(R.id.ivCover);
        downloadView = (TextView) findViewById(R.id.tvDownload);
        whatsAppView = (TextView) findViewById(R.id.tvWhatsApp);

        // Landscape covers span the screen width minus 16dp; square and portrait covers use a
        // fixed 194dp width.
        itemWidth = DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(16, context);
        narrowWidth = DeviceUtils.dpToPx(194, context);
        playIcon = (ImageView) findViewById(R.id.ivPlay);
    }

    public void bind(final UGCVideo video) {
        if (video == null) {
            return;
        }
        coverView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.ugc_default_video_cover_color)));
        // formatDuration turns the upload time into seconds before formatting. It gives an empty
        // string when the time is missing or not numeric.
        dateView.setText(UgcFeedParser.formatRelativeTime(context, formatDuration(video)));

        whatsAppView.setOnClickListener(v -> shareToWhatsApp(video, v));
        downloadView.setOnClickListener(v -> onDownloadClick(video, v));

        if (video != null && video.getPosterHeight() > 0) {
            // The aspect is width over height. For example, 720/1280 = 0.5625 picks the narrow
            // width and 1280/720 picks the full width. With a zero height, the width stays as an
            // earlier bind set it.
            setViewSize(video.getPosterWidth() * 1.0 / video.getPosterHeight());
        }
        String fileName = null;
        if (video != null && video.getPoster() != null) {
            fileName = video.getPoster().replace("file://", "");
        }
        // Cleared first so that a row rebound to an item with no poster does not accept a
        // thumbnail still pending for the previous item.
        coverView.setTag(null);
        if (fileName != null) {
            if (FileUtils2.pathExists(fileName)) {
                coverView.setTag(null);
                ImageLoaderManager.getInstance().displayImage2(video.getPoster(), coverView, ImageLoaderManager.createDefaultOptions());
            } else {
                coverView.setTag(fileName);
                MediaThumbnailUtil.createThumbnailAsync(video.getUrl(), fileName, 0, this);
            }
        }
        if (WhatsAppHelper.isImageFile(video.getUrl())) {
            playIcon.setVisibility(View.GONE);
        } else {
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    private void shareToWhatsApp(UGCVideo video, View v) {
        ShareHelper2.shareUri(context, Uri.parse(video.getUrl()), context.getString(R.string.whatsapp_status_share_msg) + "http://share.example/7vyFuyReuf", "com.whatsapp");
        ShareStat.reportWhatsAppShare(video.getId(), "", "whatsapp_status_list");
    }

    private void onDownloadClick(UGCVideo video, View v) {
        String fileType = WhatsAppHelper.isImageFile(video.getUrl()) ? "image" : "video";
        WhatsAppStatusStats.reportSceneFiletype("whatsapp_status_list", fileType);
        // The success toast and guide dialog appear only when exportVideo returns true. The
        // dialog's cast needs this view to have been built with an Activity context.
        boolean download = WhatsAppHelper.exportVideo(video.getUrl(), video);
        if (download) {
            ToastUtils.showShortRes(R.string.whatsapp_status_download_success);
            FloatBallManager.getInstance().showGuideDialog((Activity) context, "friend_status_item_download");
        }
    }

    private String formatDuration(UGCVideo video) {
        if (video == null) {
            return "";
        }

        String uploadTime = video.getUploadTime();
        if (uploadTime == null) {
            return "";
        }
        try {
            // Divides by 1000 with integer truncation, so "1500000000123" becomes "1500000000". A
            // non-numeric value falls through to the empty string.
            long duration = Long.valueOf(uploadTime) / 1000;
            return duration + "";
        } catch (NumberFormatException e) {

        }
        return "";
    }

    private void setViewSize(double aspect) {
        // A zero or negative aspect leaves the current width untouched.
        if (aspect <= 0) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) coverView.getLayoutParams();
        if (aspect <= 1) {
            layoutParams.width = narrowWidth;
        } else {
            layoutParams.width = itemWidth;
        }
        coverView.setLayoutParams(layoutParams);
    }

    @Override
    public void onThumbnailLoaded(String outPath, Bitmap bitmap) {
        if (coverView.getTag() != null && coverView.getTag().equals(outPath)) {
            coverView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onThumbnailFailed(String videoPath) {

    }
}
