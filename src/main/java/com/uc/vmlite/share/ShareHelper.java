/*
 * Shares a short video, or a link to it, into chat and social apps. A caller builds the helper
 * from a ShareConfig and then either opens one of three sheets (showDialog, showFileShareSheet,
 * showLinkSheet) or calls a direct entry such as shareViaWhatsApp. Each choice stores the channel
 * in the shared shareType field, and later steps read it to pick the target package, the local
 * file path and the report labels. Link shares add a ref parameter and pass through the short-link
 * helper before the text reaches the target app. File shares use a local copy; when none exists, a
 * storage-permission grant starts a download under a progress dialog whose callbacks finish the
 * share.
 */
package com.uc.vmlite.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.base.image.CachePaths;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.download.DownloadManager3;
import com.uc.vmlite.download.DownloadTask2;
import com.uc.vmlite.floatball.FloatBallManager;
import com.uc.vmlite.manager.LanguageTypes;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.permission.component.core.PermissionUtils;
import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.download.DownloadEventReport;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentCallback;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.SwitchConfig;
import com.uc.vmlite.utils.ToastUtils;
import com.elverix.base.app.AppContext;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;

public class ShareHelper {
    public static boolean sShareEnabled;

    private UGCVideo video;
    private ShareConfig shareParams;
    private String shareUrl;
    /**
     * Channel chosen most recently; getFilePath, shareContent, the download callbacks and every
     * report read it. It stays null until a channel is set, and reportEvent skips reporting in
     * that case.
     */
    private ShareTypes.ShareChannel shareType;
    private Context context;
    /**
     * Shared by showDialog, showChooseTypeDialog and showPreparingDialog, so dismissDialogs closes
     * whichever of them was assigned last.
     */
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Percentage reserved at the start of the progress bar; download progress is scaled into the
     * remaining 100 - progressOffset points.
     */
    private int progressOffset;
    private OnShareChannelListener listener;
    private DownloadTask2 downloadTask;

    /**
     * Total size reported by the latest progress callback; startDownload resets it to -1, so
     * analytics reports -1 when no progress arrived.
     */
    private long videoSize = 0;
    private long downloadStartTime = 0;
    /**
     * Local share file for the current channel; most paths recompute it through getFilePath
     * because that path depends on shareType.
     */
    private String filePath;
    /**
     * Path of the app package file set by prepareShareitFiles and sent as the second item of a
     * Shareit share.
     */
    private String secondFilePath;
    private VideoContentCallback contentCallback;
    /**
     * Set while a ShareDialog or ShareDialog2 sheet is open, so a second call to
     * showFileShareSheet or showLinkSheet returns false; their dismiss listeners clear it.
     */
    private boolean dialogShowing;
    private boolean isUgcUpload;
    /**
     * Set by the preparing dialog's cancel button and cleared at each startDownload; every
     * download callback checks it first.
     */
    private boolean cancelled;

    /**
     * Appends the language config as an la query parameter, joined with & when the link already
     * has a query and with ? otherwise, so a link ending in /v/1 becomes /v/1?la= plus the
     * language value. A null or empty link is left as it is.
     */
    public ShareHelper(Context context, ShareConfig params) {
        this.context = context;
        shareParams = params;
        video = params.getUgcVideo();
        shareUrl = params.getShareLink();
        if (!StringUtils.isEmpty(shareUrl)) {
            String lang = (shareUrl.contains("?")) ? "&la=" : "?la=";
            shareUrl += lang + AppConfig.getConfig("language");
        }
    }

    /**
     * Builds the older channel dialog with Facebook, WhatsApp, Line, Twitter and More entries,
     * hides the entries whose apps are not installed, and shows it at the bottom of the screen.
     * Each visible entry calls shareTo and then informs the listener, if one is set.
     */
    public void showDialog() {

        dialog = new Dialog(context, R.style.DialogTransparent);
        dialog.setContentView(R.layout.share_dialog);

        String lang = AppConfig.getConfig("uc_lang");
        // Only one of Facebook and Line is kept by language: Facebook is hidden when uc_lang
        // matches the "in" language, Line otherwise. The installed-app checks below can hide
        // either one further.
        if (LanguageTypes.Language.in.getLanguageName().equals(lang)) {
            dialog.findViewById(R.id.shareFacebook).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.shareLine).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.shareCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss does not invoke the OnCancelListener, so tapping this button reports the
                // cancel only once, here.
                dismissDialogs();

                Analytics.getInstance().logEvent("share_cancel", "scene", shareParams.getShareFrom(), "duet", shareParams.getUgcFlag());
                reportEvent("download_cancel");
            }
        });

        // Runs on back press or an outside touch, which setCancelable(true) allows, and reports
        // the same cancel events as the button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Analytics.getInstance().logEvent("share_cancel", "scene", shareParams.getShareFrom(), "duet", shareParams.getUgcFlag());
                reportEvent("download_cancel");
            }
        });

        View facebookView = dialog.findViewById(R.id.shareFacebook);
        // Entries for apps that are not installed are hidden; the click listener is still
        // attached, but a GONE view cannot be tapped.
        if (!DeviceUtils.isPackageInstalled(context, "com.facebook.katana")) {
            facebookView.setVisibility(View.GONE);
        }


        facebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shareTo runs before the listener is told, so the dialog is already dismissed and
                // shareType already set when onShareChannelSelected runs.
                shareTo(ShareTypes.ShareChannel.Facebook);
                if (listener != null) {
                    listener.onShareChannelSelected(ShareTypes.ShareChannel.Facebook);
                }
            }
        });

        View whatsappView = dialog.findViewById(R.id.shareWhatsapp);
        if (!DeviceUtils.isPackageInstalled(context, "com.whatsapp")) {
            whatsappView.setVisibility(View.GONE);
        }

        whatsappView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(ShareTypes.ShareChannel.WhatsApp);
                if (listener != null) {
                    listener.onShareChannelSelected(ShareTypes.ShareChannel.WhatsApp);
                }
            }
        });

        View lineView = dialog.findViewById(R.id.shareLine);
        if (!DeviceUtils.isPackageInstalled(context, "jp.naver.line.android")) {
            lineView.setVisibility(View.GONE);
        }

        lineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(ShareTypes.ShareChannel.Line);
                if (listener != null) {
                    listener.onShareChannelSelected(ShareTypes.ShareChannel.Line);
                }
            }
        });

        View twitterView = dialog.findViewById(R.id.shareTwitter);
        if (!DeviceUtils.isPackageInstalled(context, "com.twitter.android")) {
            twitterView.setVisibility(View.GONE);
        }

        twitterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(ShareTypes.ShareChannel.Twitter);
                if (listener != null) {
                    listener.onShareChannelSelected(ShareTypes.ShareChannel.Twitter);
                }
            }
        });

        // The More entry has no installed-app check and always goes through the system chooser in
        // shareContent.
        dialog.findViewById(R.id.shareMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(ShareTypes.ShareChannel.system);
                if (listener != null) {
                    listener.onShareChannelSelected(ShareTypes.ShareChannel.system);
                }
            }
        });


        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        String screenWidth = AppConfig.getConfig("screen_width");


        // screen_width is parsed as the dialog width in pixels; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException, which is printed, and the default width
        // stays.
        if (screenWidth != null && !screenWidth.equals("")) {
            try {
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.width = Integer.valueOf(screenWidth);
                window.setAttributes(wl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnim);

        dialog.show();

    }

    /**
     * Stores the channel in shareType before reporting; shareContent depends on this assignment.
     */
    private void reportShare(ShareTypes.ShareChannel shareType) {
        this.shareType = shareType;
        ShareStat.reportShare(this.shareType, shareParams.getShareType().name(), shareParams.getShareFrom(), shareParams.getShareValue(), shareParams.getUgcFlag());
    }

    /**
     * Builds the text as an optional description plus the link plus a per-channel ref parameter.
     * For example, on Line with description "Hi" and link u?la=en the text is "Hi u?la=en&ref=li".
     */
    private void shareContent() {

        String text = "";

        // Facebook and Twitter use their own descriptions when present and fall back to DescOther;
        // the trailing space separates the description from the link.
        if (shareType == ShareTypes.ShareChannel.Facebook && !TextUtils.isEmpty(shareParams.getDescFB())) {
            text = shareParams.getDescFB() + " ";
        } else if (shareType == ShareTypes.ShareChannel.Twitter && !TextUtils.isEmpty(shareParams.getDescTwitter())) {
            text = shareParams.getDescTwitter() + " ";
        } else if (!TextUtils.isEmpty(shareParams.getDescOther())) {
            text = shareParams.getDescOther() + " ";
        }

        // An empty link keeps contains working; the text then ends with just ?ref= and the channel
        // code.
        if (shareUrl == null) {
            shareUrl = "";
        }

        String packageName = null;
        String analyticsEvent = null;
        String shareText = null;

        switch (shareType) {
            case Twitter:
                analyticsEvent = "share_twitter";
                packageName = "com.twitter.android";
                shareText = text + shareUrl + (shareUrl.contains("?") ? "&ref=twi" : "?ref=twi");
                break;
            case Facebook:
                shareText = text + shareUrl + (shareUrl.contains("?") ? "&ref=fb" : "?ref=fb");
                // Facebook is shared through its own helper and skips the success and fail logging
                // below.
                ShareHelper2.shareToFacebook(context, shareText, shareParams.getUgcFlag());
                break;
            case Line:
                analyticsEvent = "share_line";
                packageName = "jp.naver.line.android";
                shareText = text + shareUrl + (shareUrl.contains("?") ? "&ref=li" : "?ref=li");
                break;
            case WhatsApp:
                analyticsEvent = "share_whatsapp";
                packageName = "com.whatsapp";
                shareText = text + shareUrl + (shareUrl.contains("?") ? "&ref=wa" : "?ref=wa");
                break;
            case Instagram:
                analyticsEvent = "share_instagram";
                packageName = "com.instagram.android";
                shareText = text + shareUrl + (shareUrl.contains("?") ? "&ref=in" : "?ref=in");
                break;
            case system:
                // The system chooser gets the text and link without any ref parameter.
                ShareHelper2.shareText(context, text + shareUrl);
                break;
        }

        // Each remaining channel sends the text to its package; whether that call succeeds is
        // logged both to analytics and to ShareReport.
        if (shareType != ShareTypes.ShareChannel.system && shareType != ShareTypes.ShareChannel.Facebook) {
            String type;
            if (ShareHelper2.shareTextToApp(context, shareText, packageName)) {
                type = "success";
                Analytics.getInstance().logEvent(analyticsEvent, "type", "success", "duet", shareParams.getUgcFlag());
            } else {
                type = "fail";
                Analytics.getInstance().logEvent(analyticsEvent, "type", "fail", "duet", shareParams.getUgcFlag());
            }
            // The status source is shareSource joined with the channel name by an underscore, and
            // the video id is empty when the config holds no video.
            ShareReport.reportShareStatus(type, shareParams.getShareSource() + "_" + "" + shareType.name(), shareParams.getUgcVideo() != null ? shareParams.getUgcVideo().getId() : "", shareType.name());
        }

    }

    /**
     * Returns false without opening anything when there is no context, a sheet is already open, or
     * the network is down (a toast is shown in that case). Otherwise it opens ShareDialog2, routes
     * item clicks to onFileShareSelected and returns true.
     */
    public boolean showFileShareSheet(UGCVideo video, VideoContentCallback callback) {
        if (context == null || dialogShowing) {
            return false;
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.g_network_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        dialogShowing = true;
        isUgcUpload = false;

        ShareDialog2 shareDialog = new ShareDialog2(context, shareParams);
        shareDialog.setOnItemClickListener((v, type) -> onFileShareSelected(video, callback, shareDialog, v, type));
        // Clearing the flag on dismiss lets the next call open a sheet again.
        shareDialog.setOnDismissListener(dialog -> dialogShowing = false);
        shareDialog.show();
        return true;
    }

    /**
     * Maps the clicked label to a channel, reports the click, and acts on it: WhatsApp and
     * Instagram copy the cached playback file to the share path, the link channels shorten and
     * share the link, and Shareit sends the video together with the app package file. Every branch
     * then records the platform and closes the sheet.
     */
    private void onFileShareSelected(UGCVideo video, VideoContentCallback callback, ShareDialog2 shareDialog, View v, String type) {
        setShareTypeByName(type);
        ShareReport.reportShareClick(shareParams.getShareSource() + "_" + shareType.name(), shareParams.getUgcVideo().getId(), shareType.name());
        reportShare(shareType);
        // The cache name comes from the parameter video's ID, while the destination comes from
        // getFilePath, which uses the field video and the new shareType.
        File cacheFile = new File(CachePaths.getUgcCacheDir(), video.getVideoID() + ".vcache");
        switch (type) {
            case "WhatsApp": {
                filePath = getFilePath();
                File file = new File(filePath);
                // The copy finishes asynchronously; postFileCopied hands the result to
                // AppContext.post, and shareCopiedFile falls back to a link share if the copy
                // failed.
                FileUtils2.copyFileAsync(cacheFile, file, copied -> postFileCopied(file, copied));
                break;
            }
            case "Messenger":
                // Messenger from the video detail screen asks whether to send a link or a file;
                // from any other screen it shares a link.
                if("UGCVideoDetail".equals(shareParams.getShareFrom())) {
                    showChooseTypeDialog(callback);
                } else{
                    shareLink();
                }
                break;
            case "Facebook":
            case "Line":
            case "More":
            case "Copy Link":
                shareLink();
                break;
                
            case "Instagram": {
                filePath = getFilePath();
                File file = new File(filePath);
                FileUtils2.copyFileAsync(cacheFile, file, copied -> postInstagramShare(file, copied));
                break;
            }
            case "Shareit": {
                prepareShareitFiles();
                ArrayList<Uri> uriList = new ArrayList<>();
                filePath = getFilePath();
                // Shareit is sent only when both the video and the app package file exist;
                // otherwise the callback is told the action finished, and the permission and
                // download path runs instead, whose success handler completes the Shareit share.
                if (new File(filePath).exists()) {
                    uriList.add(Uri.fromFile(new File(filePath)));
                }
                if (new File(secondFilePath).exists()) {
                    uriList.add(Uri.fromFile(new File(secondFilePath)));
                }
                if (uriList.size() == 2) {
                    ShareHelper2.shareMultipleToApp(context, uriList, "com.lenovo.anyshare.gps");
                    ShareStat.reportVideoShared(shareParams.getUgcVideo(), shareType.name(), 2, shareParams.getShareFrom());
                } else {
                    if (callback != null) {
                        callback.onActionCompleted();
                    }
                    requestStoragePermission(callback);
                }
                break;
            }

        }
        // The raw label is stored, not the channel enum.
        ShareManager.getInstance().saveFirstPlatform(type);
        shareDialog.dismiss();
    }

    private void postFileCopied(File file, boolean copied) {
        // Defers the copy result through AppContext.post instead of acting inside the copy
        // callback.
        AppContext.post(() -> onFileCopied(copied, file));
    }

    private void onFileCopied(boolean copied, File file) {
        shareCopiedFile(copied, file);
    }

    /**
     * A failed copy or a missing file downloads the video instead of sharing it.
     */
    private void postInstagramShare(File file, boolean copied) {
        AppContext.post(() -> {
            if (copied && file.exists()) {
                shareToInstagram(file);
            } else {
                requestStoragePermission(null);
            }
        });
    }

    /**
     * The 2 passed to reportVideoShared marks a file share; link shares in this class pass 1.
     */
    private void shareToInstagram(File file) {
        ShareHelper2.shareUriToApp(context, Uri.fromFile(file), "com.instagram.android");
        ShareStat.reportVideoShared(shareParams.getUgcVideo(), shareType.name(), 2, shareParams.getShareFrom());
    }

    /**
     * Uses the same guards and return value as showFileShareSheet, but opens ShareDialog. Its
     * cancel button reports a cancel, and dismissing the sheet in any way also calls
     * onLoginDismissed on the callback.
     */
    public boolean showLinkSheet(VideoContentCallback callback) {
        if (context == null || dialogShowing) {
            return false;
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.g_network_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        dialogShowing = true;
        isUgcUpload = false;

        ShareDialog shareDialog = new ShareDialog(context, shareParams);
        shareDialog.setItemClickListener((v, type) -> onLinkSheetSelected(callback, shareDialog, v, type));
        shareDialog.setCancelListener(v -> onLinkSheetCancel(shareDialog, v));
        shareDialog.setOnDismissListener(dialog -> onSheetDismissed(callback, dialog));
        shareDialog.show();
        return true;
    }

    /**
     * An unknown label leaves shareType unchanged, which is null on a new helper, so the click
     * report is skipped then. WhatsApp also offers the link-or-file choice here, and Instagram
     * shares an existing file at the share path directly instead of copying the cache.
     */
    private void onLinkSheetSelected(VideoContentCallback callback, ShareDialog shareDialog, View v, String type) {
        setShareTypeByName(type);
        if(shareType!=null) {
            ShareReport.reportShareClick(shareParams.getShareSource() + "_" + shareType.name(), shareParams.getUgcVideo().getId(), shareType.name());
            reportShare(shareType);
        }

        if (callback != null) {
            // The callback gets the raw label before any sharing starts.
            callback.onMessage(type);
        }

        switch (type) {
            case "WhatsApp":
            case "Messenger":
                if("UGCVideoDetail".equals(shareParams.getShareFrom())) {
                    showChooseTypeDialog(callback);
                } else{
                    shareLink();
                }
                break;
            case "Facebook":
            case "Line":
            case "More":
            case "Copy Link":
                shareLink();
                break;
            case "Instagram": {
                filePath = getFilePath();
                File file = new File(filePath);
                // When the Instagram file is missing, startDownload prefers the Instagram
                // watermark URL and the success handler shares the downloaded file to Instagram.
                if (file.exists()) {
                    ShareHelper2.shareUriToApp(context, Uri.fromFile(file), "com.instagram.android");
                    ShareStat.reportVideoShared(shareParams.getUgcVideo(), shareType.name(), 2, shareParams.getShareFrom());
                } else {
                    if (callback != null) {
                        callback.onActionCompleted();
                    }

                    requestStoragePermission(callback);
                }
                break;
            }
            case "Shareit": {
                prepareShareitFiles();
                ArrayList<Uri> uriList = new ArrayList<>();
                filePath = getFilePath();
                if (new File(filePath).exists()) {
                    uriList.add(Uri.fromFile(new File(filePath)));
                }
                if (new File(secondFilePath).exists()) {
                    uriList.add(Uri.fromFile(new File(secondFilePath)));
                }

                if (uriList.size() == 2) {
                    ShareHelper2.shareMultipleToApp(context, uriList, "com.lenovo.anyshare.gps");
                    ShareStat.reportVideoShared(shareParams.getUgcVideo(), shareType.name(), 2, shareParams.getShareFrom());
                } else {
                    if (callback != null) {
                        callback.onActionCompleted();
                    }
                    requestStoragePermission(callback);
                }
                break;
            }
        }

        ShareManager.getInstance().saveFirstPlatform(type);
        shareDialog.dismiss();
    }

    private void onLinkSheetCancel(ShareDialog shareDialog, View v) {
        // The 0 passed here separates this sheet's cancel from the choose-type dialog's cancel,
        // which passes 1.
        ShareStat.reportShareCancel("UGCVideoDetail", 0, shareParams.getUgcFlag());
        shareDialog.dismiss();
    }

    /**
     * Clears the sheet flag and reports the dismissal to the callback, whatever closed the sheet.
     */
    private void onSheetDismissed(VideoContentCallback callback, DialogInterface dialog) {
        dialogShowing = false;
        if(callback!=null) {
            callback.onLoginDismissed();
        }
    }

    /**
     * Asks whether to send the video as a link or as a file; the caller must set shareType first,
     * and the dialog replaces whatever the dialog field held.
     */
    private void showChooseTypeDialog(VideoContentCallback callback) {
        dialog = new Dialog(context, R.style.DialogTransparent);
        dialog.setContentView(R.layout.ugc_share_choose_type_dialog);

        dialog.findViewById(R.id.tvShareByLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogs();

                // The 1 marks the link choice, matching the 1 passed to appendRefParam and
                // reportVideoShared on this path.
                ShareStat.reportShareTypeClick("UGCVideoDetail", shareType, 1, video.isMergeSuccess(), video.getShareChannel());
                String realUrl = ShareManager.getInstance().appendRefParam(shareType, 1, shareUrl);
                ShortUrlHelper.getInstance().shortenUrl(context, realUrl, new ShortUrlHelper.OnShortUrlResult() {
                    @Override
                    public void onResult(String shortUrl) {
                        // Only WhatsApp and Messenger receive the text, but the share is reported
                        // for whatever shareType holds.
                        String text = buildShareText(shortUrl);
                        if (shareType == ShareTypes.ShareChannel.WhatsApp) {
                            ShareHelper2.shareTextToApp(context, text, "com.whatsapp");
                        } else if (shareType == ShareTypes.ShareChannel.Messenger) {
                            ShareHelper2.shareTextToApp(context, text, "com.facebook.orca");
                        }
                        ShareStat.reportVideoShared(video, shareType.name(), 1, shareParams.getShareFrom());
                    }
                });


            }
        });


        dialog.findViewById(R.id.tvShareByFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogs();
                
                // The path depends on shareType, so it is recomputed after the choice rather than
                // reused.
                filePath = getFilePath();
                File file = new File(filePath);
                if (file.exists()) {
                    if (shareType == ShareTypes.ShareChannel.WhatsApp) {
                        // WhatsApp gets the file together with text holding a shortened link
                        // tagged for file shares (2); Messenger gets the file with empty text and
                        // no link.
                        String realUrl = ShareManager.getInstance().appendRefParam(shareType, 2, shareUrl);
                        ShortUrlHelper.getInstance().shortenUrl(context, realUrl, new ShortUrlHelper.OnShortUrlResult() {
                            @Override
                            public void onResult(String shortUrl) {
                                ShareHelper2.shareUri(context, Uri.fromFile(file), buildShareText(shortUrl), "com.whatsapp");
                                ShareStat.reportVideoShared(video, shareType.name(), 2, shareParams.getShareFrom());
                            }
                        });

                    } else if (shareType == ShareTypes.ShareChannel.Messenger) {
                        ShareHelper2.shareUri(context, Uri.fromFile(file), "", "com.facebook.orca");
                        ShareStat.reportVideoShared(video, shareType.name(), 2, shareParams.getShareFrom());
                    }
                } else {
                    if (callback != null) {
                        callback.onActionCompleted();
                    }

                    // requestStoragePermission()里会重新show loading dialog
                    requestStoragePermission(callback);
                }

                // Reported after either branch, so a file choice counts even when it leads to a
                // download.
                ShareStat.reportShareTypeClick("UGCVideoDetail", shareType, 2, video.isMergeSuccess(), video.getShareChannel());

            }
        });

        // No OnCancelListener is set on this dialog, so a back press or outside touch closes it
        // without reporting.
        dialog.findViewById(R.id.shareCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogs();
                ShareStat.reportShareCancel("UGCVideoDetail", 1, shareParams.getUgcFlag());
                reportEvent("download_cancel");
            }
        });

        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        String screenWidth = AppConfig.getConfig("screen_width");


        if (screenWidth != null && !screenWidth.equals("")) {
            try {
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.width = Integer.valueOf(screenWidth);
                window.setAttributes(wl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnim);

        dialog.show();

    }

    /**
     * Casts context to Activity, so these paths need a helper built with an Activity. Only
     * onGranted is handled, and it shows the preparing dialog before starting the download so the
     * progress views exist by the time progress arrives.
     */
    private void requestStoragePermission(VideoContentCallback callback) {
        PermissionUtils.requestWithSettingsFallback((Activity) context, new ComponentCallback() {
            @Override
            public void onGranted() {
                showPreparingDialog(callback);
                startDownload();
            }
        });
    }

    /**
     * Downloads the video to the share path under a new task; its callbacks finish the share for
     * the current channel or report failure and cancellation.
     */
    private void startDownload() {
        cancelled = false;

        filePath = getFilePath();
        String downloadUrl = video.getUrl();

        UGCVideo.UGCVideoLabel label = null;
        // Instagram tries its own watermark label first; every channel then falls back to the SD
        // watermark label, and the plain video URL is used when no label has a non-empty value.
        if (shareType == ShareTypes.ShareChannel.Instagram) {
            label = UgcFeedParser.findInsWatermarkUrl(video.getLabels());
        }
        if (label == null) {
            label = UgcFeedParser.findSdWatermarkUrl(video.getLabels());
        }

        if (label != null && !TextUtils.isEmpty(label.getLabelValue())) {
            downloadUrl = label.getLabelValue();
        }

        videoSize = -1;
        downloadStartTime = System.currentTimeMillis();

        downloadTask = new DownloadTask2(downloadUrl, filePath, new DownloadListener() {
            @Override
            public void onDownloadSuccess(String url, String savePath) {
                // Tips are re-enabled before the cancel check, so this happens even after a
                // cancel.
                DownloadManager2.getInstance().setTipsEnabled(true);
                
                if (cancelled) {
                    return;
                }
                
                dismissDialogs();

                // If the file is missing after success, the dialog is closed but nothing is shared
                // or reported.
                filePath = getFilePath();
                File file = new File(filePath);
                if (!file.exists()) {
                    return;
                }
                // WhatsApp gets the file plus text with a shortened link; Instagram and Messenger
                // get the file only; Download scans the file into the media store and shows a
                // toast; Shareit shares only when the app package file is also present. Other
                // channels only reach the reports below.
                switch (shareType) {
                    case WhatsApp:
                        String realUrl = ShareManager.getInstance().appendRefParam(shareType, 2, shareUrl);
                        ShortUrlHelper.getInstance().shortenUrl(context, realUrl, new ShortUrlHelper.OnShortUrlResult() {
                            @Override
                            public void onResult(String shortUrl) {
                                ShareHelper2.shareUri(context, Uri.fromFile(file), buildShareText(shortUrl), "com.whatsapp");
                            }
                        });

                        break;
                    case Instagram: {
                        ShareHelper2.shareUriToApp(context, Uri.fromFile(new File(filePath)), "com.instagram.android");

                        break;
                    }
                    case Messenger:
                        ShareHelper2.shareUriToApp(context, Uri.fromFile(file), "com.facebook.orca");
                        break;
                    case Download:
                        WhatsAppHelper.scanMediaFile(filePath);
                        Toast.makeText(context, R.string.whatsapp_status_download_success, Toast.LENGTH_SHORT).show();

                        if (video != null && "UGCVideoStatus".equals(video.getShareChannel())) {
                            // The floating-ball guide appears only for videos whose share channel
                            // is UGCVideoStatus, and it needs an Activity context.
                            FloatBallManager.getInstance().showGuideDialog((Activity) context, "status_detail_download");
                        }

                        break;
                    case Shareit: {
                        prepareShareitFiles();
                        ArrayList<Uri> uriList = new ArrayList<>();
                        uriList.add(Uri.fromFile(new File(filePath)));
                        if (new File(secondFilePath).exists()) {
                            uriList.add(Uri.fromFile(new File(secondFilePath)));
                        }
                        if (uriList.size() == 2) {
                            ShareHelper2.shareMultipleToApp(context, uriList, "com.lenovo.anyshare.gps");
                        }
                        break;
                    }

                }

                // Every channel, Download included, is reported here as a file share (2).
                ShareStat.reportVideoShared(video, shareType.name(), 2, shareParams.getShareFrom());
                Analytics.getInstance().logEvent("share_download_complete", "scene", isUgcUpload ? "ugc_upload_video" : "UGCVideoDetail", "platform", shareType, "key_download_video_size", videoSize, "key_download_time", System.currentTimeMillis() - downloadStartTime);

                ShareReport.reportDownloadClick("download_success", shareParams.getShareSource() + "_" + shareType.name(), video.getId(), shareType.name());

            }

            @Override
            public void onDownloadFailed(String url, int errorCode, String errorMsg) {

                if (cancelled) {
                    return;
                }
                
                // Failure shows a toast, closes the dialog and reports on three channels, unless
                // the user already cancelled.
                ToastUtils.showShortRes(R.string.ugc_share_download_fail);

                dismissDialogs();

                reportEvent("download_fail");

                Analytics.getInstance().logEvent("share_download_fail", "scene", isUgcUpload ? "ugc_upload_video" : "UGCVideoDetail", "platform", shareType, "key_download_video_size", videoSize, "key_download_time", System.currentTimeMillis() - downloadStartTime);

                ShareReport.reportDownloadClick("download_fail", shareParams.getShareSource() + "_" + shareType.name(), video.getId(), shareType.name());

            }

            @Override
            public void onDownloadCancelled(String url) {
                // A cancel started from onCancelClicked is already reported there, so the flag
                // prevents reporting it twice.
                if (cancelled) {
                    return;
                }
                dismissDialogs();

                reportEvent("download_cancel");

                Analytics.getInstance().logEvent("share_download_cancel", "scene", isUgcUpload ? "ugc_upload_video" : "UGCVideoDetail", "platform", shareType, "key_download_video_size", videoSize, "key_download_time", System.currentTimeMillis() - downloadStartTime);
            }

            @Override
            public void onDownloadProgress(String url, long totalSize, long curSize) {

                // The size is stored before the cancel check so that a later cancel report still
                // holds the latest total.
                videoSize = totalSize;

                if (cancelled) {
                    return;
                }

                // Progress is ignored until the preparing dialog has created its views, and a zero
                // totalSize is skipped because it is the divisor below.
                if (progressText == null || progressBar == null || totalSize == 0) {
                    return;
                }

                // Scales curSize into the remaining points and then adds the offset. With offset
                // 0, 3,000,000 of 12,000,000 bytes gives 25; with offset 10, 3,000,000 × 90 /
                // 12,000,000 = 22.5, truncated to 22, plus 10 gives 32.
                int progress = (int) ((curSize * (100 - progressOffset)) * 1.0 / totalSize) + progressOffset;
                // The bar only moves forward and never past 100, so repeated or smaller updates
                // change nothing.
                if (progressBar.getProgress() < progress && progress <= 100) {
                    progressBar.setProgress(progress);
                    progressText.setText(String.valueOf(progress + "%"));
                }
            }
        });

        // The listener exists before the task is queued; the start event has no size or elapsed
        // time yet, so both are logged as -1.
        DownloadManager3.getInstance().addTask(downloadTask);
        
        reportEvent("download_start");
        Analytics.getInstance().logEvent("share_download_start", "scene", isUgcUpload ? "ugc_upload_video" : "UGCVideoDetail", "platform", shareType, "key_download_video_size", -1, "key_download_time", -1);

    }

    /**
     * Stores the callback in contentCallback so that dismissDialogs can notify it, and stores the
     * progress views that the download's progress callback updates.
     */
    private void showPreparingDialog(VideoContentCallback callback) {
        contentCallback = callback;
        dialog = new Dialog(context, R.style.DialogTransparent);
        dialog.setContentView(R.layout.ugc_share_preparing);

        ImageView ivPoster = (ImageView) dialog.findViewById(R.id.ivPoster);

        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
        progressText = (TextView) dialog.findViewById(R.id.tvProgressText);

        progressText.setText("0%");

        String image = video.getPoster();

        ImageLoaderManager.getInstance().displayImage2(image, ivPoster, ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_video));

        dialog.findViewById(R.id.shareCancle).setOnClickListener(this::onCancelClicked);

        // The dialog cannot be dismissed by back or an outside touch; only its cancel button or a
        // download callback closes it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        String screenWidth = AppConfig.getConfig("screen_width");

        if (screenWidth != null && !screenWidth.equals("")) {
            try {
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.width = Integer.valueOf(screenWidth);
                window.setAttributes(wl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isUgcUpload) {
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.DialogTopAnim);
        } else {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottomAnim);
        }

        dialog.show();

        // Reads shareType.name(), so a channel must be set before this dialog is shown.
        DownloadEventReport.reportSharePopupShow(shareType.name());
    }

    private void onCancelClicked(View v) {
        // This must be set before cancelTask so that success, failure, cancel and progress
        // callbacks arriving after the cancel return early.
        cancelled = true;
        // The task is cancelled before the dialog closes, and the flag makes its own cancel
        // callback return early, so the cancel events below are the ones reported.
        DownloadManager3.getInstance().cancelTask(downloadTask);
        dismissDialogs();

        reportEvent("download_cancel");

        DownloadEventReport.reportDownloadPopupCancel();

        Analytics.getInstance().logEvent("share_download_cancel", "scene", isUgcUpload ? "ugc_upload_video" : "UGCVideoDetail", "platform", shareType, "key_download_video_size", videoSize, "key_download_time", System.currentTimeMillis() - downloadStartTime);
    }

    /**
     * Closes the current dialog if it is showing and notifies contentCallback. That field keeps
     * its value after the first preparing dialog, so later dismissals of the choose-type or older
     * dialogs notify it too. Exceptions are printed and not rethrown.
     */
    private void dismissDialogs() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }


            if (contentCallback != null) {
                contentCallback.onLoginDismissed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * secondFilePath is set before prepareApkFile runs, and callers check that the file exists
     * right after this returns.
     */
    private void prepareShareitFiles() {
        secondFilePath = ShareManager.getInstance().getUgcApkPath();
        ShareManager.getInstance().prepareApkFile(context);
    }

    /**
     * Sets WhatsApp as the channel. A video that is not from a local source is shared as a link,
     * and the callback is told at once; otherwise the switch decides between the link-or-file
     * dialog and a direct file share. A null video goes to those two checks.
     */
    public void shareViaWhatsApp(VideoContentCallback callback) {
        shareType = ShareTypes.ShareChannel.WhatsApp;
        if (video != null && !video.isLocalSource()) {
            shareLink();
            if (callback != null) {
                callback.onLoginDismissed();
            }
        } else if (SwitchConfig.isPlayWhatsappShareEnabled()) {
            showChooseTypeDialog(callback);
        } else {
            shareFromLocal(callback);
        }
    }

    public void shareViaFacebook() {
        shareType = ShareTypes.ShareChannel.Facebook;
        shareLink();
    }

    /**
     * Builds a config for the given video with the playRight source and sends the given file to
     * WhatsApp; the helper is not kept after this call.
     */
    public static void share(Context context, String filePath, UGCVideo video, String source) {
        ShareConfig params = ShareConfig.builder()
                .setShareType(ShareTypes.ShareContentType.ugc_video)
                .setShareFrom(source)
                .setShareSource(ShareReport.playRight)
                .setShareMsg(video.getTitle())
                .setShareValue(video.getId()).setUgcVideo(video)
                .build();
        ShareHelper helper = new ShareHelper(context, params);
        helper.shareWhatsAppFile(filePath);
    }

    private void shareWhatsAppFile(String path) {
        // The path is used exactly as given instead of being derived from getFilePath.
        filePath = path;

        shareType = ShareTypes.ShareChannel.WhatsApp;
        String realUrl = ShareManager.getInstance().appendRefParam(shareType, 2, shareUrl);
        ShortUrlHelper.getInstance().shortenUrl(context, realUrl, new ShortUrlHelper.OnShortUrlResult() {
            @Override
            public void onResult(String shortUrl) {
                File file = new File(filePath);
                ShareHelper2.shareUri(context, Uri.fromFile(file), buildShareText(shortUrl), "com.whatsapp");
                ShareStat.reportVideoShared(video, shareType.name(), 2, shareParams.getShareFrom());
            }
        });
    }

    /**
     * Shares the local file to WhatsApp (file plus short-link text) or Messenger (file only) and
     * then notifies the callback; for other channels with an existing file it only notifies the
     * callback. A missing file goes to the permission and download path, where dismissDialogs
     * later notifies the callback through contentCallback.
     */
    public void shareFromLocal(VideoContentCallback callback) {

        filePath = getFilePath();
        File file = new File(filePath);
        if (file.exists()) {
            if (shareType == ShareTypes.ShareChannel.WhatsApp) {
                String realUrl = ShareManager.getInstance().appendRefParam(shareType, 2, shareUrl);
                ShortUrlHelper.getInstance().shortenUrl(context, realUrl, new ShortUrlHelper.OnShortUrlResult() {
                    @Override
                    public void onResult(String shortUrl) {
                        ShareHelper2.shareUri(context, Uri.fromFile(file), buildShareText(shortUrl), "com.whatsapp");
                        ShareStat.reportVideoShared(video, shareType.name(), 2, shareParams.getShareFrom());
                    }
                });

            } else if (shareType == ShareTypes.ShareChannel.Messenger) {
                ShareHelper2.shareUri(context, Uri.fromFile(file), "", "com.facebook.orca");
                ShareStat.reportVideoShared(video, shareType.name(), 2, shareParams.getShareFrom());
            }

            if (callback != null) {
                callback.onLoginDismissed();
            }
        } else {
            requestStoragePermission(callback);
        }
    }

    /**
     * A failed copy or a missing file falls back to a link share; a good copy is shared with
     * short-link text only when the channel is WhatsApp.
     */
    private void shareCopiedFile(boolean ok, File file) {
        if (!file.exists() || !ok) {
            shareLink();
        } else {
            if (shareType == ShareTypes.ShareChannel.WhatsApp) {
                String realUrl = ShareManager.getInstance().appendRefParam(shareType, 2, shareUrl);
                ShortUrlHelper.getInstance().shortenUrl(context, realUrl, shortUrl -> {
                    shareFileWithText(file, shortUrl);
                });
            }
        }
    }

    private void shareFileWithText(File file, String shortUrl) {
        ShareHelper2.shareUri(context, Uri.fromFile(file), buildShareText(shortUrl), "com.whatsapp");
        ShareStat.reportVideoShared(video, shareType.name(), 2, shareParams.getShareFrom());
    }

    private String buildShareText(String shortUrl) {
        // ShareManager composes the text from the video, the scene, the shortened link and the
        // config message.
        return ShareManager.getInstance().buildShareText(context, video, shareParams.getShareFrom(), shortUrl, shareParams.getShareMsg());
    }

    /**
     * Adds the link ref parameter (1), shortens the link, and then copies it for CopyLink (with a
     * toast only if the copy succeeded) or passes it to ShareManager.shareVideo. Only the latter
     * is reported as a link share.
     */
    public void shareLink() {
        String realUrl = ShareManager.getInstance().appendRefParam(shareType, 1, shareUrl);
        ShortUrlHelper.getInstance().shortenUrl(context, realUrl, new ShortUrlHelper.OnShortUrlResult() {
            @Override
            public void onResult(String shortUrl) {

                if (shareType == ShareTypes.ShareChannel.CopyLink) {
                    if (DeviceUtils.copyToClipboard(context, shortUrl)) {
                        Toast.makeText(context, R.string.ugc_share_copy_success, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    ShareManager.getInstance().shareVideo(context, video, shareType, shareParams.getShareFrom(), shortUrl, shareParams.getShareSource(), shareParams.getUgcFlag());
                    ShareStat.reportVideoShared(video, shareType.name(), 1, shareParams.getShareFrom());
                }
            }
        });
    }

    public void setListener(OnShareChannelListener listener) {
        this.listener = listener;
    }

    /**
     * The order matters: the open dialog is closed first, and reportShare must set shareType
     * before shareContent reads it.
     */
    public void shareTo(ShareTypes.ShareChannel shareChannel) {
        dismissDialogs();
        reportShare(shareChannel);
        shareContent();
    }

    private String getFilePath() {
        // The path depends on shareType and the field video, so it changes whenever the channel
        // changes.
        return ShareManager.getInstance().getSharePath(context, shareType, video);
    }

    private void reportEvent(String event) {
        // Nothing is reported before a channel is chosen.
        if (shareType == null) {
            return;
        }

        ShareReport.reportDownloadClick(event, shareParams.getShareSource() + "_" + shareType.name(), video.getId(), shareType.name());
    }

    /**
     * The labels match the item strings that both sheets pass in, and More maps to the system
     * chooser. A label not listed leaves shareType unchanged.
     */
    private void setShareTypeByName(String channelType) {
        switch (channelType) {
            case "WhatsApp":
                shareType = ShareTypes.ShareChannel.WhatsApp;
                break;
            case "Facebook":
                shareType = ShareTypes.ShareChannel.Facebook;
                break;
            case "Messenger":
                shareType = ShareTypes.ShareChannel.Messenger;
                break;
            case "Line":
                shareType = ShareTypes.ShareChannel.Line;
                break;
            case "Instagram":
                shareType = ShareTypes.ShareChannel.Instagram;
                break;
            case "Copy Link":
                shareType = ShareTypes.ShareChannel.CopyLink;
                break;
            case "Shareit":
                shareType = ShareTypes.ShareChannel.Shareit;
                break;
            case "More":
                shareType = ShareTypes.ShareChannel.system;
                break;
        }
    }

}
