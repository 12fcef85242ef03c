/*
 * Keeps one shared queue of UgcVideoInfo entries and composes them one at a time. add queues an
 * entry. executeCompose then picks the first entry that is not yet composed and is in state 1,
 * marks it 6 and hands a VideoComposeTask to a single-thread executor. The task's callbacks set
 * the entry to 7 on success, or to 8 on error or interruption. They post the matching event to
 * every registered VideoComposeGlobalListener through AppContext.post and call executeCompose
 * again, so the next waiting entry starts. All fields are static, so every caller shares the same
 * queue, executor and listeners.
 */
package com.uc.vmlite.ui.ugc.Upload.compose;

import android.text.TextUtils;

import com.uc.base.misc.ListenerRegistry;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.elverix.base.app.AppContext;
import com.elverix.base.log.Logger;
import com.elverix.base.thread.ThreadUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class VideoComposeManager {
    private static final String TAG = "VideoComposeManager";

    /**
     * One worker thread, so submitted tasks run one after another.
     */
    private static Executor executor = ThreadUtils.newSingleThreadExecutor(TAG);
    /**
     * Entries stay here after composing ends, and only remove takes them out. Copy-on-write lets
     * the list be scanned while other threads, such as the executor running a task's callbacks,
     * change it.
     */
    private static CopyOnWriteArrayList<UgcVideoInfo> sVideoComposeList = new CopyOnWriteArrayList<>();
    private static ListenerRegistry<VideoComposeGlobalListener> listeners = new ListenerRegistry<>();

    public static void add(UgcVideoInfo info) {
        if (info == null) return;
        // An entry counts as a duplicate if it is equal to one already queued or has the same id.
        // Duplicates are not queued again; a listed one that a retry set back to state 1 starts anew.
        if (!containsTask(info)) {
            sVideoComposeList.add(info);
            // Only a newly queued entry is checked, so an already composed one reports success
            // without ever getting a task.
            checkUgcVideoInfo(info);
        }
        executeCompose();
        log("add:" + info.id);
    }

    /**
     * Marks an entry whose effects are already composed as done (state 7) and posts onSuccess.
     * executeCompose skips composed entries, so this one never starts a task.
     */
    private static void checkUgcVideoInfo(UgcVideoInfo info) {
        if (info.effectsCompose) {
            // already composed
            info.state = 7;
            AppContext.post(() -> listeners.dispatch(listener -> {
                listener.onSuccess(info);
            }));
        }
    }

    /**
     * Drops only the first entry with this id. A task already handed to the executor keeps
     * running, and its callbacks still fire and call executeCompose.
     */
    public static void remove(String id) {
        if (TextUtils.isEmpty(id)) return;
        for (UgcVideoInfo info : sVideoComposeList) {
            if (TextUtils.equals(id, info.id)) {
                sVideoComposeList.remove(info);
                break;
            }
        }
        log("remove:" + id);
    }

    private static void executeCompose() {
        // only one video is composed at a time
        if (findComposingVideo() != null) return;


        // Scans in queue order, so the earliest waiting entry wins; entries that are composed or
        // in state 7 or 8 are passed over.
        for (int i = 0; i < sVideoComposeList.size(); i++) {
            final UgcVideoInfo  videoInfo = sVideoComposeList.get(i);
            log("executeCompose:" + videoInfo.id + ",effectsCompose:" + videoInfo.effectsCompose + ",position:" +
                    i + ",state:" + videoInfo.state);
            if (!videoInfo.effectsCompose && videoInfo.state == 1) {
                // Set before the task is queued, so a call to executeCompose arriving meanwhile
                // finds this entry through findComposingVideo and returns.
                videoInfo.state = 6;
                VideoComposeTask task = new VideoComposeTask(videoInfo, new VideoComposeTask.VideoComposeListener() {
                    @Override
                    public void onError(int errorCode, String errorInfo) {
                        videoInfo.state = 8;
                        AppContext.post(() -> {
                            listeners.dispatch(listener -> listener.onFailed(videoInfo));
                        });
                        // The state changes before chaining, so findComposingVideo no longer finds
                        // this entry and the next waiting one can start.
                        executeCompose();
                    }

                    @Override
                    public void onFinished(UgcVideoInfo info) {
                        // Set here as well as in the task, because for record types other than 5
                        // the task reports finished without touching effectsCompose.
                        videoInfo.effectsCompose = true;
                        videoInfo.state = 7;
                        AppContext.post(() -> {
                            listeners.dispatch(listener -> listener.onSuccess(videoInfo));
                        });
                        executeCompose();
                    }

                    @Override
                    public void onInterrupted() {
                        videoInfo.state = 8;
                        AppContext.post(() -> {
                            listeners.dispatch(listener -> listener.onFailed(videoInfo));
                        });

                        executeCompose();
                    }

                    @Override
                    public void onStart() {
                        AppContext.post(() -> {
                            listeners.dispatch(listener -> listener.onStart(videoInfo));
                        });
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Stored on the entry before posting, since listeners receive only the
                        // UgcVideoInfo and read the progress from it.
                        videoInfo.composeProgress = progress;
                        AppContext.post(() -> {
                            listeners.dispatch(listener -> listener.onProgress(videoInfo));
                        });
                    }
                });
                executor.execute(task);
                // At most one task is started per call.
                return;
            }
        }
    }

    private static UgcVideoInfo findComposingVideo() {
        for (UgcVideoInfo info : sVideoComposeList) {
            if (6 == info.state) {
                return info;
            }
        }

        return null;
    }

    public static void addListener(VideoComposeGlobalListener listener) {
        listeners.register(listener);
    }

    public static void removeListener(VideoComposeGlobalListener listener) {
        listeners.unregister(listener);
    }

    private static void log(String info) {
        Logger.logDebug("UploadV1", TAG + " " + info);
    }

    private static boolean containsTask(UgcVideoInfo info) {
        if (sVideoComposeList.contains(info)) return true;
        for (UgcVideoInfo v : sVideoComposeList) {
            if (TextUtils.equals(v.id, info.id)) {
                return true;
            }
        }

        return false;
    }
}
