/*
 * Runs the composition of one UgcVideoInfo on the manager's executor and reports the outcome
 * through VideoComposeListener. For record type 5 it starts TemplateMp4Generator2 with the entry's
 * template and its source and destination paths, then arms a 60-second timeout on AppContext. Any
 * other record type is reported finished at once. On the type 5 path, the generator's finish,
 * error and stop callbacks and the timeout race to end the task, and markFinished lets only the
 * first of them reach the listener's onFinished, onError or onInterrupted.
 */
package com.uc.vmlite.ui.ugc.Upload.compose;

import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.shortvideo.template.TemplateConfig;
import com.garbeto.media.shortvideo.template.TemplateListener;
import com.garbeto.media.shortvideo.template.TemplateMp4Generator2;
import com.garbeto.media.shortvideo.template.TemplateMp4Generator2.TemplateArgs;
import com.garbeto.media.utils.ErrorReporter;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.ui.ugc.Upload.UploadLogV1;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.elverix.base.app.AppContext;
import com.elverix.base.log.Logger;

class VideoComposeTask implements Runnable {
    private UgcVideoInfo composeInfo;
    private VideoComposeListener listener;
    private long startTime;
    /**
     * Set by the first terminal event and read only through synchronized markFinished, so two
     * events arriving on different threads cannot both report.
     */
    private boolean finished;
    /**
     * Created on every compose call but posted only on the record type 5 path.
     */
    private TimeoutRunnable timeoutRunnable;

    public interface VideoComposeListener {
        void onError(int errorCode, String errorInfo);

        void onFinished(UgcVideoInfo info);

        void onInterrupted();

        void onStart();

        void onProgress(int progress);
    }

    public VideoComposeTask(UgcVideoInfo info, VideoComposeListener listener) {
        this.composeInfo = info;
        this.listener = listener;
    }

    @Override
    public void run() {
        compose(composeInfo);
    }

    private void compose(UgcVideoInfo info) {
        log("combine id:" + info.id);

        // Gives NierConfig the application context when it has none, before any generator work.
        if (NierConfig.getContext() == null) {
            NierConfig.setContext(BaseApplication.getAppContext());
        }

        timeoutRunnable = new TimeoutRunnable(info);

        // record type 5 is an MV template video
        if (info.recordType == 5) {
            composeMv(info);
        } else {
            if (listener != null) {
                // No composition is done here. The entry succeeds immediately on the executor
                // thread, and no timeout is armed.
                listener.onFinished(info);
            }
        }
    }

    private void composeMv(final UgcVideoInfo info) {
        // Reset for each run so that this run's first terminal event can report.
        finished = false;
        TemplateConfig template = info.templateModel;

        startTime = System.currentTimeMillis();
        TemplateArgs args = TemplateArgs.builder()
                .srcPath(info.srcVideoPath)
                .dstPath(info.videoPath)
                .maxWidth(720)
                .maxHeight(1280)
                .maxBitrate(6500)
                .build();
        // The elapsed time logged here covers only building the arguments, so it is close to zero.
        UploadLogV1.mvCombineLog("start", info, System.currentTimeMillis() - startTime);
        TemplateMp4Generator2.generate(args, template, new TemplateListener() {
            @Override
            public void onFinish() {
                log("combine mv finish id:" + info.id);
                // False when the timeout or another terminal callback came first, so a late finish
                // is dropped.
                if (!markFinished()) {
                    return;
                }
                // Set before notifying, so the entry reads as composed when the manager's callback
                // runs.
                info.effectsCompose = true;
                if (listener != null) {
                    listener.onFinished(info);
                }
                UploadLogV1.mvCombineSuccess(info, System.currentTimeMillis() - startTime);
                UploadLogV1.mvCombineLog("success", info, System.currentTimeMillis() - startTime);
            }

            @Override
            public void onError(final String tag, final String op, int error, String errorInfo) {
                // Sent before the finished check, so an error arriving after a timeout still
                // reaches ErrorReporter and the log.
                ErrorReporter.report(tag, op, error, errorInfo);
                log("combine mv error id:" + info.id + ", errorInfo:" + errorInfo);
                if (!markFinished()) {
                    return;
                }
                if (listener != null) {
                    listener.onError(error, errorInfo);
                }
                UploadLogV1.mvCombineFail(info, System.currentTimeMillis() - startTime);
                UploadLogV1.mvCombineLog("error", info, System.currentTimeMillis() - startTime);
            }

            @Override
            public void onStop() {
                log("combine mv interrupted id:" + info.id);
                // Logged even when the task has already ended, unlike the listener call below.
                UploadLogV1.mvCombineLog("interrupted", info, System.currentTimeMillis() - startTime);
                if (!markFinished()) {
                    return;
                }
                if (listener != null) {
                    listener.onInterrupted();
                }
            }

            @Override
            public void onProgress(int progress) {
                // Not gated by finished, so progress can still reach the listener after a timeout
                // has ended the task.
                log("combine mv onProgress:" + progress);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
        if (listener != null) {
            // onStart follows the generate call, and the 60000 ms timeout is armed only after
            // generate returns.
            listener.onStart();
        }
        AppContext.postDelayed(timeoutRunnable, 60000);
    }

    /**
     * Runs 60 s after a type 5 run starts unless removed first. It reports error 1600 only if no
     * generator callback has ended the task yet.
     */
    private class TimeoutRunnable implements Runnable {
        private UgcVideoInfo info;

        TimeoutRunnable(UgcVideoInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            if (markFinished()) {
                if (listener != null) {
                    listener.onError(1600, "combine error timeout");
                }

                if (info != null) {
                    if (info.recordType == 5) {
                        UploadLogV1.mvCombineFail(info, System.currentTimeMillis() - startTime);
                        UploadLogV1.mvCombineLog("error_time_out", info, System.currentTimeMillis() - startTime);
                    } else {
                        UploadLogV1.statCombineError(info, System.currentTimeMillis() - startTime);
                        UploadLogV1.combineLog("error_time_out", info, System.currentTimeMillis() - startTime);
                    }
                }
                cancel();
            }
            // Removes any still-pending copy of this runnable, whether or not it won the race.
            AppContext.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Only withdraws the pending timeout; the generator is not told to stop.
     */
    public void cancel() {
        if (timeoutRunnable != null) {
            AppContext.removeCallbacks(timeoutRunnable);
        }
    }


    /**
     * Tests and sets finished as one step, giving true to the first caller and false to every
     * later one. For example, a timeout at 60 s takes it, and a generator onFinish at 61 s then
     * returns early.
     */
    private synchronized boolean markFinished() {
        if (finished) {
            return false;
        }
        finished = true;
        return true;
    }

    private static void log(String info) {
        Logger.logDebug("UploadV1", "VideoComposeTask " + info);
    }
}
