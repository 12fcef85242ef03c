/*
 * Static facade over UploadImp: it forwards init, service connection, upload, delete and both
 * kinds of listener registration, and logs init and each upload through UploadUtils with a
 * "Upload" prefix.
 */
package com.uc.vmlite.ui.ugc.Upload;

import com.uc.vmlite.ui.ugc.Upload.compose.VideoComposeGlobalListener;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;

public class Upload {
    private static final String TAG = "Upload";

    public static void initOnMainProgress() {
        log("initRainbowManager");
        UploadImp.init();
    }

    public static void startUploadService() {
        UploadImp.connectClient();
    }

    /**
     * info must be non-null, because its id is read for the log line before the task is handed to
     * UploadImp.uploadTask.
     */
    public static void upload(UgcVideoInfo info) {
        log("upload(), id=" + info.id);
        UploadImp.uploadTask(info);
    }

    public static void delete(UgcVideoInfo info) {
        UploadImp.deleteTask(info);
    }

    public static void addListener(Listener listener) {
        UploadImp.addListener(listener);
    }

    public static void removeListener(Listener listener) {
        UploadImp.removeListener(listener);
    }

    public static void addComposeListener(VideoComposeGlobalListener listener) {
        UploadImp.addComposeListener(listener);
    }

    public static void removeComposeListener(VideoComposeGlobalListener listener) {
        UploadImp.removeComposeListener(listener);
    }

    private static void log(String msg) {
        UploadUtils.log(TAG + " " + msg);
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the events it needs and
     * ignores the rest.
     */
    public static class Listener {
        public void onStart(UgcVideoInfo info) {
        }

        public void onSuccess(UgcVideoInfo info, UGCVideo video) {
        }

        public void onFailed(UgcVideoInfo info) {
        }

        /**
         * This is a separate hook from onFailed, carrying only the UgcVideoInfo; neither receives
         * an error reason.
         */
        public void onFailedDelete(UgcVideoInfo info) {
        }

        public void onProgress(UgcVideoInfo info) {
        }
    }
}
