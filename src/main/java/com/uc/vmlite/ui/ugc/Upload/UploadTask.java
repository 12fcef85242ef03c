package com.uc.vmlite.ui.ugc.Upload;

import android.os.Handler;
import android.os.Message;

import com.uc.base.misc.ListenerRegistry;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.elverix.base.thread.ThreadUtils;

/**
 * 绑定队列上传功能
 */
public class UploadTask implements Runnable {
    private static final String TAG = "UploadTask";
    public UgcVideoInfo ugcVideoInfo;
    private Handler handler;
    ListenerRegistry<Upload.Listener> listeners;

    UploadTask(UgcVideoInfo videoInfo, ListenerRegistry<Upload.Listener> listeners) {
        this.ugcVideoInfo = videoInfo;
        this.listeners = listeners;
    }
    @Override
    public synchronized void run() {
        // On the first run a dedicated handler thread named after the video id is created. A run
        // after release() creates a new one.
        if (handler == null) {
            handler = new Handler(ThreadUtils.newHandler("UploadTask" + ugcVideoInfo.id).getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // poll until the effects flag is set or the state becomes 8
                    if (ugcVideoInfo.effectsCompose) {
                        UploadImp.enqueueTask(ugcVideoInfo);
                        release();
                    } else if (ugcVideoInfo.state == 8) {
                        release();
                    } else {
                        sendMessageDelayed(Message.obtain(), 500);
                    }
                }
            };
        }
        handler.sendMessage(Message.obtain());
    }

    private static void log(String text) {
        UploadUtils.log("UploadTask " + text);
    }

    private synchronized void release(){
        if(handler != null) {
            // Clears the pending poll so no further check runs once the task has been handed off
            // or stopped.
            handler.removeCallbacksAndMessages(null);
            // Quit through ThreadUtils, which also drops the thread from its cache, so a retry of
            // this video gets a live thread under the same name.
            ThreadUtils.quitHandlerThread(handler.getLooper().getThread().getName());
            handler = null;
        }
    }
}
