/*
 * Uploads the current video as a new post. upload copies the file on a worker thread to a fresh
 * timestamp-named ".vcache" file in the cache data directory. On success, startUpload builds an
 * UgcVideoInfo from the copy and the poster, hashes both files, hands it to Upload and finishes
 * the hosting Activity. A failed copy shows a toast instead.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.wastatus;

import android.app.Activity;
import android.content.Context;

import com.uc.base.image.CachePaths;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentHolder;
import com.uc.vmlite.utils.MD5Utils;
import com.uc.vmlite.utils.ToastUtils;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.thread.TimedRunnable;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.io.IOException;

public class WaStatusUploader extends VideoContentHolder {

    // VideoCache path
    private String cachePath;
    private Context context;

    public void upload(Context context) {
        this.context = context;
        // A new name is made on every call, before the null checks, from the current millis.
        cachePath = CachePaths.getDataDir() + File.separator + System.currentTimeMillis() + ".vcache";
        if (video == null || context == null) {
            return;
        }
        // The copy is asynchronous, so upload returns at once, and handleCopyResult is invoked on
        // the copy thread.
        scheduleCopy(video.getUrl(), cachePath, (boolean result) -> {
            handleCopyResult(result);
        });
    }

    private void handleCopyResult(boolean result) {
        if (result) {
            startUpload();
        } else {
            ToastUtils.showShort("upload failure, invalid origin upload file path");
        }
    }

    private void startUpload() {
        // The context kept by upload must be an Activity because of this cast and the finish call
        // below.
        Activity activity = (Activity)(context);
        UgcVideoInfo videoInfo = new UgcVideoInfo();
        if (LoginHelper.getCurrentUser() != null) {
            videoInfo.uid = LoginHelper.getCurrentUser().getUid();
            videoInfo.ticket = LoginHelper.getCurrentUser().getTicket();
        }
        videoInfo.uid = LoginHelper.getUid();
        videoInfo.videoPath = cachePath;
        videoInfo.srcVideoPath = cachePath;
        videoInfo.coverImagePath = video.getPoster().replace("file://","");
        videoInfo.mFrom = video.source;
        videoInfo.id = String.valueOf(System.currentTimeMillis());
        videoInfo.recordType = 2;
        videoInfo.selfCoverImage = true;
        if (LoginHelper.getCurrentUser() != null) {
            videoInfo.uid = LoginHelper.getCurrentUser().getUid();
            videoInfo.ticket = LoginHelper.getCurrentUser().getTicket();
        }
        // A hashing IOException is only logged, and the upload still proceeds.
        try {
            videoInfo.md5 = MD5Utils.fileMd5ByPath(videoInfo.videoPath);
            videoInfo.coverImageMd5 =  MD5Utils.fileMd5ByPath(videoInfo.coverImagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Upload.upload(videoInfo);
        activity.finish();
    }

    private interface CopyCallback {

        void copyResult(boolean result);
    }

    private void scheduleCopy(String originFilePath, String cacheFilePath, CopyCallback callback) {
        // TimedRunnable wraps the copy under a label before it goes to the thread pool.
        ThreadUtils.execute(new TimedRunnable(() -> {
            runCopy(originFilePath,cacheFilePath,callback);
        }, "upload:onFileAdd()"));
    }

    private  void runCopy(String originFilePath, String cacheFilePath, CopyCallback callback){
        copyFileSync(originFilePath,cacheFilePath, callback);
    }

    /**
     * Any exception from the copy is reported to the callback as false; a null callback gets
     * nothing.
     */
    private void copyFileSync(String originFilePath, String cacheFilePath, CopyCallback callback) {

        File inFile = new File(originFilePath);
        File outFile = new File(cacheFilePath);

        try {
            boolean result = FileUtils2.copyFile(inFile, outFile);
            if (callback != null) {
                callback.copyResult(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.copyResult(false);
            }
        }
    }

}
