/*
 * Builds the list of share targets for a screen and orders it by the channels the user picked most
 * recently. It also works out file paths for shared media and for a copy of the app's own package,
 * and it composes and sends the share text. The recent-pick order lives in one in-memory
 * LinkedList: getShareItems loads it lazily from AppConfig, and saveFirstPlatform moves a name to
 * its front and writes it back. For that reason saveFirstPlatform does nothing until getShareItems
 * has run once. Which items appear depends on the from string, the language setting, the installed
 * packages and the SDK level.
 */
package com.uc.vmlite.share;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.LanguageTypes;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.StorageUtils2;
import com.uc.vmlite.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ShareManager {
    private static volatile ShareManager sInstance;
    private LinkedList<String> platformOrder;

    public static ShareManager getInstance() {
        if (sInstance == null) {
            synchronized (ShareManager.class) {
                if (sInstance == null) {
                    sInstance = new ShareManager();
                }
            }
        }
        return sInstance;
    }

    private ShareManager() {
    }

    public List<ShareItem> getShareItems(Context context, String from, UGCVideo ugcVideo) {
        List<ShareItem> data = new ArrayList<>();
        // This entry is left out on the video detail screen even when the app is installed.
        if (DeviceUtils.isAppInstalled(context, "com.whatsapp") && !"UGCVideoDetail".equals(from)) {
            data.add(new ShareItem("WhatsApp", R.drawable.ic_share_whatsapp));
        }
        String locale = AppConfig.getConfig("uc_lang");
        // For the "in" language, "Line" is offered only if installed and "Facebook" is dropped.
        // Every other language gets "Facebook" with no install check.
        if (LanguageTypes.Language.in.getLanguageName().equals(locale)) {
            if(DeviceUtils.isAppInstalled(context, "jp.naver.line.android")){
                data.add(new ShareItem("Line", R.drawable.line));
            }
        } else {
            data.add(new ShareItem("Facebook", R.drawable.fb));
        }
        // Shown only on the upload and detail screens, only when installed, and only below API 24
        // (Android N).
        if (("ugc_upload_video".equals(from) || "UGCVideoDetail".equals(from)) && DeviceUtils.isAppInstalled(context, "com.lenovo.anyshare.gps") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            data.add(new ShareItem("Shareit", R.drawable.shareit));
        }
        if (DeviceUtils.isAppInstalled(context, "com.facebook.orca")) {
            data.add(new ShareItem("Messenger", R.drawable.messenger));
        }
        if (("ugc_upload_video".equals(from) || "UGCVideoDetail".equals(from)) && DeviceUtils.isAppInstalled(context, "com.instagram.android")) {
            data.add(new ShareItem("Instagram", R.drawable.ins));
        }
        // "Copy Link" and "More" are always added, whatever the inputs.
        data.add(new ShareItem("Copy Link", R.drawable.copylink));
        data.add(new ShareItem("More", R.drawable.more));
        // ugcVideo must be non-null here. "Dislike" is skipped for image sources and on the upload
        // screen, while "Report" is skipped only on the upload screen.
        if(!"img".equals(ugcVideo.getSource())&&!"ugc_upload_video".equals(from)) {
            data.add(new ShareItem("Dislike", R.drawable.ic_share_dislike));
        }
        if(!"ugc_upload_video".equals(from)) {
            data.add(new ShareItem("Report", R.drawable.ic_share_report));
        }
        if (platformOrder == null) {
            platformOrder = loadPlatformOrder();
        }
        if (platformOrder.isEmpty()) {
            return data;
        } else {
            // Each saved name moves the first item with that label to the front, in saved order.
            // Saved names that match no item are skipped, and unnamed items keep their built order
            // after the ranked ones. Example: saved [Messenger, Facebook] with built [WhatsApp,
            // Facebook, Messenger, Copy Link] gives [Messenger, Facebook, WhatsApp, Copy Link].
            List<ShareItem> tempList = new ArrayList<>();
            int i = 0;
            // platformOrder is not shrunk here, so the loop ends through the i == size check after
            // one pass over the saved names; the else branch guarantees the size is at least one.
            while (platformOrder.size() > 0) {
                for (int j = 0; j < data.size(); j++) {
                    if (platformOrder.get(i).equals(data.get(j).getName())) {
                        tempList.add(data.get(j));
                        // Removing the match means a repeated saved name cannot claim the same
                        // item twice. What is left in data is appended after the ranked items.
                        data.remove(j);
                        break;
                    }
                }
                i++;
                if(i==platformOrder.size()){
                    break;
                }
            }

            tempList.addAll(data);
            return tempList;
        }
    }

    public void saveFirstPlatform(String platformName) {
        if (TextUtils.isEmpty(platformName) || platformOrder == null) {
            return;
        }
        // These utility entries are never recorded, so they keep their built positions after the
        // ranked channels.
        if (StringUtils.isEqual(platformName, "More")
                || StringUtils.isEqual(platformName, "Copy Link")
                || StringUtils.isEqual(platformName, "Download")
                || StringUtils.isEqual(platformName, "Dislike")
                || StringUtils.isEqual(platformName, "Report")) {
            return;
        }
        // Removing the name before addFirst keeps each name once and moves it to the head.
        // Example: [Line, Messenger] plus Messenger becomes [Messenger, Line].
        if (platformOrder.contains(platformName)) {
            platformOrder.remove(platformName);
        }
        platformOrder.addFirst(platformName);
        // Stored in LinkedList.toString form, for example "[Messenger, Line]", which
        // loadPlatformOrder parses back.
        AppConfig.setConfig("share_platform_order", platformOrder.toString());
    }

    public LinkedList<String> loadPlatformOrder() {
        LinkedList<String> platformLinkedList = new LinkedList<>();
        String platformOrderStr = AppConfig.getConfig("share_platform_order");
        if (!TextUtils.isEmpty(platformOrderStr)) {
            // Removes the brackets, splits on commas, and then trims each part to drop the space
            // that toString puts after every comma. Names therefore must not contain commas or
            // brackets.
            List<String> platformList = Arrays.asList(platformOrderStr.replace("[", "").replace("]", "").split(","));
            if (platformList == null || platformList.isEmpty()) {
                return platformLinkedList;
            }
            for (int i = 0; i < platformList.size(); i++) {
                platformLinkedList.add(platformList.get(i).trim());
            }
        }
        return platformLinkedList;
    }

    /**
     * Images and GIFs go to the images folder, named by video id. Videos go to the movies folder,
     * named by a token made from the download URL. Instagram gets its own "_logocenter" file, kept
     * apart from the file used by the other channels.
     */
    public String getSharePath(Context context, ShareTypes.ShareChannel shareChannel, UGCVideo ugcVideo) {
        if (StringUtils.isEqual("img", ugcVideo.source) || StringUtils.isEqual("gif", ugcVideo.source)) {
            return getDefaultSharePath(shareChannel, ugcVideo);
        } else {
            String moviesPath = StorageUtils2.getMoviesDir();
            if (shareChannel == ShareTypes.ShareChannel.Instagram) {
                return moviesPath + File.separator + "ElveRixLite_" + hashToken(ugcVideo.getDownloadUrl()) + "_logocenter" + ".mp4";
            } else {
                return moviesPath + File.separator + "ElveRixLite_" + hashToken(ugcVideo.getDownloadUrl()) + ".mp4";
            }
        }
    }

    /**
     * Uses String.hashCode with the minus sign removed, so -123 and 123 both give "123". Empty or
     * null text gives "", which makes every such video map to "ElveRixLite_.mp4".
     */
    private String hashToken(String displayText) {
        if (TextUtils.isEmpty(displayText)) {
            return "";
        }
        int hashCode = displayText.hashCode();
        return String.valueOf(hashCode).replace("-", "");
    }

    public String getDefaultSharePath(ShareTypes.ShareChannel shareChannel, UGCVideo ugcVideo) {
        String saveDirectory = StorageUtils2.getImagesDir();
        return buildSharePath(saveDirectory, ugcVideo);
    }

    /**
     * The suffix is taken from getFileExtension as it is. Only when that is empty does it fall back
     * to "jpg" or "gif" by source. Example: id "42", an http url, source "img" and no file extension
     * give dir/ElveRixLite_42.jpg.
     */
    public String buildSharePath(String dir, UGCVideo video) {
        String fileNameSuffix = video.getFileExtension();
        if (TextUtils.isEmpty(fileNameSuffix)) {
            if ("img".equals(video.getSource())) {
                fileNameSuffix = "jpg";
            } else if ("gif".equals(video.getSource())) {
                fileNameSuffix = "gif";
            }
        }

        // The extension is added only for http(s) urls. Otherwise the name is just ElveRixLite_
        // followed by the id.
        if (!TextUtils.isEmpty(video.getUrl()) && video.getUrl().startsWith("http")) {
            return dir + File.separator + "ElveRixLite_" + video.getId() + "." + fileNameSuffix;
        } else {
            return dir + File.separator + "ElveRixLite_" + video.getId();
        }
    }

    /**
     * Copies the installed package file to the share path only once. A file already at that path
     * counts as ready and is not replaced. Because the path includes appver, a new version gets a
     * new file. Otherwise the result is whatever copyFile reports.
     */
    public boolean prepareApkFile(Context context) {
        String shareApkPath = getUgcApkPath();
        File shareApk = new File(shareApkPath);
        if (shareApk.exists()) {
            return true;
        }
        String selfApkPath = DeviceUtils.getApkPath(context, context.getPackageName());
        return FileUtils2.copyFile(selfApkPath, shareApkPath);
    }

    /**
     * Creates the folder as a side effect. Example: appver "1.2" gives <gPathUgc>/ElveRix_1.2.apk.
     */
    public String getUgcApkPath() {
        String saveDir = AppConfig.getConfig("gPathUgc");
        File dirFile = new File(saveDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String appVer = AppConfig.getConfig("appver");
        return saveDir + File.separator + "ElveRix_" + appVer + ".apk";
    }

    public void shareVideo(Context context, UGCVideo video, ShareTypes.ShareChannel channel, String from, String refParam, String imagePath, String fromName) {
        // share text to app
        String shareMsg = buildShareText(context, video, from, refParam, imagePath);
        // package name of specific apps
        String pkgName = null;
        // event name
        String eventName = null;
        // The system and Facebook channels share through their own helpers and log nothing here.
        // Every other channel goes through shareTextToApp and logs success or fail. Only the four
        // cases below set a package and event name; any other channel reaches that call with both
        // still null.
        switch (channel) {
            case system:
                ShareHelper2.shareText(context, shareMsg);
                eventName = null;
                break;
            case Facebook:
                ShareHelper2.shareToFacebook(context, shareMsg, fromName);
                eventName = null;
                break;
            case Line:
                pkgName = "jp.naver.line.android";
                eventName = "share_line";
                break;
            case Instagram:
                pkgName = "com.instagram.android";
                eventName = "share_instagram";
                break;
            case Messenger:
                pkgName = "com.facebook.orca";
                eventName = "share_messenger";
                break;
            case WhatsApp:
                pkgName = "com.whatsapp";
                eventName = "share_whatsapp";
                break;
        }
        if(channel != ShareTypes.ShareChannel.system && channel != ShareTypes.ShareChannel.Facebook) {
            boolean success = ShareHelper2.shareTextToApp(context, shareMsg, pkgName);
            if (success) {
                // The "duet" key carries fromName.
                Analytics.getInstance().logEvent(eventName, "type", "success", "duet", fromName);
            } else {
                Analytics.getInstance().logEvent(eventName, "type", "fail", "duet", fromName);
            }
        }
    }

    public String buildShareText(Context context, UGCVideo video, String from, String refParam, String imagePath) {
        // With no video, the ref param alone is the whole message.
        if(video == null){
            return refParam;
        }
        String shareMsg;
        // These three sources share only the ref param, with no prefix and no video text.
        if ("ugc_webview".equals(from)
                || "propaganda".equals(from)
                || "propaganda_topic".equals(from)) {
            shareMsg = refParam;
        } else {
            // A client share message replaces the default prefix. On the upload page, the upload prefix
            // overrides both.
            String prefix = StringUtils.isEmpty(video.getClientShareMsg()) ? context.getString(R.string.share_front_msg) : video.getClientShareMsg();
            if ("ugc_upload_video".equals(from)) {
                prefix = context.getResources().getString(R.string.share_upload_front_msg);
            }
            String content = video.getShareMsg();
            // When the video has a share message, the result is three lines: prefix, ref param,
            // content. Without one, the prefix and ref param are dropped and a fixed string
            // resource plus a fixed link is used.
            if (!TextUtils.isEmpty(content)) {
                shareMsg = new StringBuilder().append(prefix).append("\n").append(refParam).append("\n").append(content).toString();
            } else {
                shareMsg = context.getString(R.string.whatsapp_status_share_msg) + "http://share.example/7vyFuyReuf";
            }
        }
        return shareMsg;
    }

    public String appendRefParam(ShareTypes.ShareChannel channel, int shareMode, String url) {
        // An empty or null url returns "" with no ref and no sharetype.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Appends ref with "?" or "&" depending on whether the url already has a query. Example:
        // "a/v?id=1" with WhatsApp and mode 2 gives "a/v?id=1&ref=wa&sharetype=2". Channels with
        // no case here get no ref, and sharetype is still joined with "&".
        switch (channel) {
            case system:
                url = url + (url.contains("?") ? "&ref=sys" : "?ref=sys");
                break;
            case Facebook:
                url = url + (url.contains("?") ? "&ref=fb" : "?ref=fb");
                break;
            case Line:
                url = url + (url.contains("?") ? "&ref=li" : "?ref=li");
                break;
            case Instagram:
                url = url + (url.contains("?") ? "&ref=in" : "?ref=in");
                break;
            case Messenger:
                url = url + (url.contains("?") ? "&ref=msg" : "?ref=msg");
                break;
            case WhatsApp:
                url = url + (url.contains("?") ? "&ref=wa" : "?ref=wa");
                break;
            case Shareit:
                url = url + (url.contains("?") ? "&ref=sit" : "?ref=sit");
                break;
            case CopyLink:
                url = url + (url.contains("?") ? "&ref=copy" : "?ref=copy");
                break;

        }
        return url + "&sharetype=" + shareMode;
    }
}
