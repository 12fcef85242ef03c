/*
 * Keeps the in-memory upload queue and starts a queued task only while no listed item is in state
 * 2. addTask validates an item, gives it an id when it has none, adds it unless a task with that
 * id is listed, persists it in state 1, tells listeners onStart and runs executePending when
 * nothing is running. UploadImp calls removeTask and executePending when an upload ends, and its
 * SDK handlers look items up by id.
 */
package com.uc.vmlite.ui.ugc.Upload;

import android.text.TextUtils;

import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.Upload.compose.VideoComposeManager;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.ViewUtils;
import com.elverix.base.app.AppContext;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;

class UploadTaskManager {

    /**
     * Plain ArrayList with no locking; the shown callers reach it from UploadImp's single executor
     * thread.
     */
    private static List<UploadTask> taskList = new ArrayList<>();

    static void addTask(UploadTask task) {
        if (isInvalid(task.ugcVideoInfo)) {
            return;
        }
        // A missing id becomes the current time in milliseconds as a decimal string.
        if (TextUtils.isEmpty(task.ugcVideoInfo.id)) {
            String gid = String.valueOf(System.currentTimeMillis());
            task.ugcVideoInfo.id = gid;
        }
        // A task still listed for this video (its making failed) is the one executePending runs again.
        if (findTask(task.ugcVideoInfo.id) == null) {
            taskList.add(task);
        }

        // Reported and logged with the whole queue after the possible add.
        UploadStatReporter.reportAddTask(task, taskList);
        StringBuffer sb = new StringBuffer();
        for (UploadTask t : taskList) {
            sb.append(t.ugcVideoInfo.id + ",");
        }
        logTask("UploadTask task list[" + sb.toString() + "]");

        // persistTask sets state 1 before the running check, and state 1 is one that
        // executePending will start.
        persistTask(task);


        /*
         * 没有正在上传的任务时开始执行。
         */
        if (countRunning() <= 0) {
            executePending();
        }

        // The item is registered with VideoComposeManager on every accepted add, even when its
        // task was already listed.
        VideoComposeManager.add(task.ugcVideoInfo);
    }

    /**
     * Walks the queue in insertion order and runs executable tasks (state 1, 6 or 7) while
     * countRunning is 0; the count is re-read before each task, so once a run leaves its item in
     * state 2 the rest wait for the next call.
     */
    static void executePending() {
        for (UploadTask task : taskList) {
            if (task.ugcVideoInfo == null) {
                continue;
            }
            if (!isExecutable(task.ugcVideoInfo)) {
                continue;
            }
            if (countRunning() <= 0) {
                task.run();
                logTask("executeTask id:" + task.ugcVideoInfo.id);
            }
        }
    }

    /**
     * Counts only listed items in state 2, so items uploading outside this list do not block the
     * queue.
     */
    private static int countRunning() {
        int total = 0;
        for (UploadTask t : taskList) {
            if (t.ugcVideoInfo == null) {
                continue;
            }
            if (t.ugcVideoInfo.state == 2) {
                total++;
            }
        }
        return total;
    }


    static void removeTask(String id) {
        // The compose manager is told to drop the id even when no listed task has it.
        VideoComposeManager.remove(id);
        UploadTask toRemove = findTask(id);
        if (toRemove != null) {
            taskList.remove(toRemove);
            UploadStatReporter.reportRemoveTask(toRemove, taskList);
        }
    }

    private static UploadTask findTask(String id) {
        for (int i = 0; i < taskList.size(); i++) {
            UploadTask t = taskList.get(i);
            if (t.ugcVideoInfo == null) {
                continue;
            }
            if (t.ugcVideoInfo.id == null) {
                continue;
            }
            if (t.ugcVideoInfo.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns the first listed item whose id equals the given one, or null; UploadImp's SDK
     * handlers treat null as an item no longer tracked.
     */
    public static UgcVideoInfo getUgcVideoInfo(String id) {
        for (UploadTask t : taskList) {
            if (t.ugcVideoInfo == null) {
                continue;
            }
            if (t.ugcVideoInfo.id == null) {
                continue;
            }
            if (t.ugcVideoInfo.id.equals(id)) {
                return t.ugcVideoInfo;
            }
        }
        return null;
    }

    private static boolean isInvalid(UgcVideoInfo ugcVideoInfo) {
        // 避免无效对象入队。
        if (ugcVideoInfo == null) {
            return true;
        }
        // 正在上传的不再入队
        if (ugcVideoInfo.state == 2) {
            return true;
        }

        /*
         * 检查视频文件是否有效。
         */
        String srcVideoPath = ugcVideoInfo.srcVideoPath;
        if (!FileUtils2.isFileLongerThan(srcVideoPath, 1024L)) {
            String errorLog = "invalid video size < 1024\nvideoPath=" + ugcVideoInfo.videoId;
            ViewUtils.showToast(errorLog);
            UploadLogV1.statFileLess1KB("invalidVideoInfo");
            return true;
        }

        /*
         * 检查用户是否匹配，以及上传任务队列中是否已经存在相同的任务。
         */
        if (!CommonUtils.isEmpty(ugcVideoInfo.uid) && ugcVideoInfo.uid.equals(LoginHelper.getUid())) {

            for (UploadTask task : taskList) {
                // A listed task matches when the new item's id, videoPath or srcVideoPath is
                // non-empty and equal to the listed one; for example a different id but the same
                // videoPath still matches. A match shows a toast and logs a repeat but does not
                // reject the item.
                if (CommonUtils.isEmpty(ugcVideoInfo.id) || !ugcVideoInfo.id.equals(task.ugcVideoInfo.id)) {
                    if (CommonUtils.isEmpty(ugcVideoInfo.videoPath) || !ugcVideoInfo.videoPath.equals(task.ugcVideoInfo.videoPath)) {
                        if (CommonUtils.isEmpty(ugcVideoInfo.srcVideoPath) || !ugcVideoInfo.srcVideoPath.equals(task.ugcVideoInfo.srcVideoPath)) {
                            continue;
                        }
                    }
                }
                String errorLog = "upload task exist, id:" + ugcVideoInfo.uid;
                ViewUtils.showToast(errorLog);
                UploadLogV1.repeatTask(ugcVideoInfo);
            }
        } else {
            // An empty uid, or one different from the logged-in user's, rejects the item.
            String errorLog = "UgcVideoInfo uid not match:" + ugcVideoInfo.uid;
            ViewUtils.showToast(errorLog);
            return true;
        }
        return false;
    }

    private static void persistTask(UploadTask task) {
        UgcVideoInfo ugcVideoInfo = task.ugcVideoInfo;
        // State 1 marks the item as queued and executable; storage gets the item before listeners
        // are told onStart.
        ugcVideoInfo.state = 1;

        /*
         * 添加到上传存储
         */
        UploadStorage.getInstance().addUgcVideo(ugcVideoInfo);
        UploadStorage.getInstance().saveUploadInfoToStorage();
        AppContext.post(() -> notifyStart(task, ugcVideoInfo));
    }

    private static void notifyStart(UploadTask task, UgcVideoInfo ugcVideoInfo) {
        task.listeners.dispatch(l -> dispatchStart(ugcVideoInfo, l));
    }

    private static void dispatchStart(UgcVideoInfo ugcVideoInfo, Upload.Listener listener) {
        listener.onStart(ugcVideoInfo);
    }

    /**
     * Only states 1, 6 and 7 may be started; a failed item in state 4 waits until UploadImp
     * resubmits it, which passes through persistTask and resets it to 1.
     */
    private static boolean isExecutable(UgcVideoInfo ugcVideoInfo) {
        logTask("executeValidState state:" + ugcVideoInfo.state);
        return ugcVideoInfo.state == 1
                || ugcVideoInfo.state == 6
                || ugcVideoInfo.state == 7;
    }

    private static void logTask(String message) {
        UploadUtils.log("UploadTaskManager " + message);
    }
}
