package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.uc.vmlite.business.localvideos.AlbumVideoUploadActivity;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.mediaplayer.activity.PlayerActivity;
import com.uc.vmlite.mediaplayer.net.VideoUtil;
import com.uc.vmlite.utils.FileUtils2;

import java.io.File;
import java.util.Date;

public class VideoFileIntentHandler extends AbstractIntentHandler {

    public VideoFileIntentHandler(Context context) {
        super(context);
    }

    @Override
    public int process(Intent intent) {
        if (intent == null) {
            return 0;
        }
        // Stays "" when there is no component, so such intents return 0.
        String className = "";
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        }
        if (TextUtils.isEmpty(className)) {
            return 0;
        }
        if (TextUtils.equals("com.uc.vmlite.video_post", className)) {
            AppLaunchTracker.setSource(12);
            uploadVideo(intent);
            return 1;
        }
        if (TextUtils.equals("com.uc.vmlite.file", className) &&
            !TextUtils.equals("video/*", intent.getType())) {
        	reportOtherFile(intent);
            return 0;
        }
        if (intent.getData() == null) {
            return 0;
        }
        int result = 0;
        if (importLocalVideo(intent.getData(), intent.getStringExtra("displayName"))) {
            // The result can only be 0 or 1, and the import source is recorded only when a path
            // was found.
            result |= 1;
            reportImportStat();
        }
        return result;
    }

    /**
     * 根据路径加载本地视频，播放视频
     * @param uri File Uri, Content Uri
     * @param displayName 文件名，可为空
     */
    private boolean importLocalVideo(Uri uri, String displayName) {
        // The name is resolved before the path, so it is computed even when the path turns out
        // empty and the method returns false.
        displayName = resolveDisplayName(uri, displayName);
        String filePath = resolveFilePath(uri);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        playVideo(displayName, filePath);
        return true;
    }
    
    /**
     * 确定文件名
     * @param uri File Uri, Content Uri
     * @param displayName 外部播放器传来
     * @return 文件名
     */
    private String resolveDisplayName(Uri uri, String displayName) {
        if (TextUtils.isEmpty(displayName)) {
            // Non-file schemes such as content use the last path segment; a file Uri or one
            // without a scheme goes through VideoUtil.getFileName on the whole string.
            if (uri.getScheme() != null && !uri.getScheme().equals("file")) {
                displayName = uri.getLastPathSegment();
            }
            else {
                displayName = VideoUtil.getFileName(uri.toString());
            }
            if (TextUtils.isEmpty(displayName)) {
                // Last resort: the current time in epoch milliseconds, as a string.
                displayName = String.valueOf(new Date().getTime());
            }
        }
        return displayName;
    }

    /**
     * 获取文件路径的方式:不同的content获得方式不一致,需要具体适配
     * @param uri File Uri, Content Uri
     * @return 文件路径
     */
    private String resolveFilePath(Uri uri) {
        // A Uri with no scheme, or a scheme other than file or content, is returned as its plain
        // string.
        String path = uri.toString();
        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("file")) {
            path = Uri.decode(uri.toString());
            int index = path.indexOf("/");
            if (index != -1) {
                path = path.substring(index + 2);
            }
        }
        else if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content")) {
            try {
                Uri videoUri = VideoUtil.getFileUri(getContext(), uri);
                if (videoUri != null) {
                    File tempFile = new File(videoUri.toString());
                    String tempPath = tempFile.getAbsolutePath();
                    if (!TextUtils.isEmpty(tempPath)) {
                        // Keeps the text after the first ':'; with no colon, indexOf gives -1 and
                        // substring(0) keeps the whole path.
                        tempPath = tempPath.substring(tempPath.indexOf(":") + 1);
                        return tempPath;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // A null result or an exception from the content lookup leaves "", which makes
            // importLocalVideo return false.
            path = "";
        }
        return path;
    }

    /**
     * 使用本地播放器播放视频
     * @param videoName 视频名称
     * @param path 视频路径
     */
    private void playVideo(String videoName, String path){
        try {
            Intent intent = new Intent(getContext(), PlayerActivity.class);
            // videoType 6 is the same value the upload intent carries.
            intent.putExtra("videoType", 6);
            intent.setData(Uri.parse(path));
            intent.putExtra("displayName", videoName);
            // If starting the activity throws, the exception is swallowed and process still
            // returns 1.
            getContext().startActivity(intent);
        }
        catch (Exception e) {
        }
    }
    
    /**
     * 使用投稿页来处理视频
     * @param intent 视频
     */
    private void uploadVideo(Intent intent){
        try {
            Intent upload = new Intent(getContext(), AlbumVideoUploadActivity.class);
            upload.putExtra("videoType", 6);
            // The original data Uri is forwarded unchanged, and local_share is logged only if
            // startActivity returned normally.
            upload.setData(intent.getData());
            getContext().startActivity(upload);
            reportLocalShare();
        }
        catch (Exception e) {
        }
    }

    private void reportLocalShare() {
        Analytics.getInstance().logEvent("local_share");
    }

    /**
     * 记录本地导入的启动来源
     */
    private void reportImportStat() {
        AppLaunchTracker.setSource(3);
    }
    
    private void reportOtherFile(Intent intent) {
        String contentType = intent.getType();
        // The MIME type and the extension are logged as they come; either may be null.
        String extension = FileUtils2.getUriExtension(intent.getData());
        Analytics.getInstance().logEvent("other_file", "type", contentType, "ext", extension);
    }

	@Override
	boolean accepts(Intent intent) {
		// Always false.
		return false;
	}
}
