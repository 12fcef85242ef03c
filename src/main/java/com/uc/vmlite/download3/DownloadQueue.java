/*
 * Schedules material downloads on top of the download2 DownloadManager. Every enqueued task sits
 * in normalList, or in priorityList for taskType 3002, until it succeeds, fails or is found
 * already extracted. runningList holds started tasks and waitingList holds tasks held back by
 * isLimitReached: five running in total, plus a per-material cap. Each finish removes the task,
 * then promoteNext starts a waiting task and promotePriority resumes a paused priority task once
 * no normal task remains.
 */
package com.uc.vmlite.download3;

import android.text.TextUtils;

import com.uc.vmlite.download2.DownloadException;
import com.elverix.base.app.AppContext;
import com.elverix.base.log.Logger;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DownloadQueue {

    /**
     * Tasks held back by limits; index 0 is the next candidate, displaced normal tasks are
     * inserted there and priority tasks are appended.
     */
    private final List<DownloadInfo> waitingList;

    /**
     * Started tasks; dispatch inserts at index 0 while promoteNext appends at the end.
     */
    private final List<DownloadInfo> runningList;

    /**
     * Pending non-priority tasks, kept until success, failure or the already-extracted check
     * removes them; promotePriority waits for this list to empty.
     */
    private final List<DownloadInfo> normalList;

    /**
     * Pending taskType 3002 tasks, kept sorted by MaterialType ordinal so promotePriority resumes
     * them in that order.
     */
    private final List<DownloadInfo> priorityList;

    private Map<String, Integer> categoryLimits;

    /**
     * Running caps per material string; a material missing from this map is treated by
     * isLimitReached as always at its cap.
     */
    private void initCategoryLimits() {
        this.categoryLimits = new HashMap<String, Integer>();
        this.categoryLimits.put("sticker", 3);
        this.categoryLimits.put("filter", 3);
        this.categoryLimits.put("music", 1);
        this.categoryLimits.put("effect", 3);
        this.categoryLimits.put("graffiti", 3);
        this.categoryLimits.put("mv", 2);
        this.categoryLimits.put("beauty", 1);
        this.categoryLimits.put("bg", 3);
        this.categoryLimits.put("makeup", 3);
    }

    DownloadQueue() {
        this.initCategoryLimits();
        this.waitingList = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        this.runningList = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        this.normalList = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        this.priorityList = Collections.synchronizedList(new ArrayList<DownloadInfo>());
    }

    /**
     * Order matters: the task is recorded first, then, for a normal task, running priority tasks
     * are paused to free slots, then the new task is dispatched.
     */
    void enqueue(DownloadInfo info) {
        this.addToPendingList(info);
        // Only non-priority tasks pause priority work, so adding priority tasks never interrupts
        // one another.
        if (info.taskType != 3002) {
            // Nothing is promoted here; the slots freed by pausing are taken by the dispatch
            // below.
            this.abortPriorityTasks();
        }
        this.dispatch(info);
    }

    /**
     * Only running tasks are matched, by requestUrl; a matching task still in waitingList is left
     * there and can later be started by promoteNext.
     */
    void cancel(String requestUrl) {
        DownloadInfo downloadInfo = null;

        if (!CommonUtils.isEmpty(this.runningList)) {
            synchronized (this.runningList) {
                for (DownloadInfo info : this.runningList) {
                    if (requestUrl.equals(info.requestUrl)) {
                        // The task is stopped inside the loop but removed from runningList only
                        // after the loop and lock end, so the list is not changed while being
                        // iterated.
                        this.stopDownload(info);
                        downloadInfo = info;
                        break;
                    }
                }
            }

            if (downloadInfo != null) {
                // It stays in its pending list, where a caller may still find it to hear onCancel.
                this.runningList.remove(downloadInfo);
                // The freed slot is offered to the waiting tasks.
                this.promoteNext();
            }
        }
    }

    /**
     * Priority tasks are searched first, so if one localPath is pending in both lists the priority
     * entry is returned; matching is exact string equality.
     */
    DownloadInfo findByLocalPath(String localPath) {
        if (!CommonUtils.isEmpty(this.priorityList)) {
            synchronized (this.priorityList) {
                for (DownloadInfo info : this.priorityList) {
                    if (localPath.equals(info.localPath)) {
                        return info;
                    }
                }
            }

        }

        if (!CommonUtils.isEmpty(this.normalList)) {
            synchronized (this.normalList) {
                for (DownloadInfo info : this.normalList) {
                    if (localPath.equals(info.localPath)) {
                        return info;
                    }
                }
            }
        }

        return null;
    }

    private void addToPendingList(DownloadInfo downloadInfo) {
        if (downloadInfo.taskType == 3002) {
            // The state is set on the passed object even when it turns out to be a duplicate and
            // is not added.
            downloadInfo.state = 2001;
            if (!containsTask(this.priorityList, downloadInfo)) {
                this.priorityList.add(downloadInfo);
                Collections.sort(this.priorityList);
            }
        } else if (!containsTask(this.normalList, downloadInfo)) {
            // A duplicate with the same requestUrl and localPath is not added twice, but enqueue
            // still dispatches the caller's object.
            this.normalList.add(downloadInfo);
        }

    }

    /**
     * Entries match only when both their requestUrl and localPath are non-null and equal to those
     * of info.
     */
    private boolean containsTask(List<DownloadInfo> infoList, DownloadInfo info) {
        if (info == null) {
            return false;
        }

        synchronized (infoList) {
            for (DownloadInfo tempDownloadInfo : infoList) {
                if (tempDownloadInfo.requestUrl != null && tempDownloadInfo.requestUrl.equals(info.requestUrl)) {
                    if (tempDownloadInfo.localPath != null && tempDownloadInfo.localPath.equals(info.localPath)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only priority tasks are parked when the limit is reached; a normal task is always started.
     * Over the limit, the last running task of the same material in list order is stopped and
     * moved to the head of waitingList, and if none exists the task starts anyway. Example: with
     * three "sticker" tasks running (cap 3), a fourth sticker pushes one running sticker back to
     * waiting.
     */
    private void dispatch(DownloadInfo downloadInfo) {
        if (this.isLimitReached(downloadInfo)) {
            if (downloadInfo.taskType == 3002) {
                this.waitingList.add(downloadInfo);
                return;
            }

            //如果是同类型下载使第一个下载排队
            DownloadInfo findDuplicate = null;
            synchronized (this.runningList) {
                for (DownloadInfo info : runningList) {
                    if (info.material.equals(downloadInfo.material)) {
                        findDuplicate = info;
                    }
                }
            }

            if (findDuplicate != null) {
                this.runningList.remove(findDuplicate);
                this.stopDownload(findDuplicate);
                this.waitingList.add(0, findDuplicate);
                if (findDuplicate.listener != null) {
                    // State 2001 and onWaiting apply only when a listener is attached; without one
                    // the displaced task keeps its earlier state.
                    findDuplicate.state = 2001;
                    Logger.logDebug("download", "states: waiting,  material:" + findDuplicate.material + ", label:" + findDuplicate.label + ", taskType:" + (findDuplicate.taskType == 3001 ? "foreground" : "background"));
                    final DownloadInfo info = findDuplicate;
                    AppContext.post(() -> info.listener.onWaiting(info));
                }
            }
        }

        // New tasks go to the front, so the same-material scan above ends on an older task.
        this.runningList.add(0, downloadInfo);
        this.startDownload(downloadInfo);
    }

    /**
     * Starts at most one waiting task per call; isWaitingBlocked may reorder waitingList so that
     * index 0 is the startable task.
     */
    private void promoteNext() {
        if (CommonUtils.isEmpty(this.waitingList)) {
            return;
        }

        if (isWaitingBlocked()) {
            return;
        }

        DownloadInfo downloadInfo = this.waitingList.get(0);
        // remove(Object) drops the first equal element, which is the head taken just above.
        this.waitingList.remove(downloadInfo);
        this.runningList.add(downloadInfo);
        this.startDownload(downloadInfo);
    }

    /**
     * Used when a task finishes or is skipped as already extracted; waitingList is left untouched.
     */
    private void removeFromLists(DownloadInfo downloadInfo) {
        if (!CommonUtils.isEmpty(this.runningList)) {
            this.runningList.remove(downloadInfo);
        }

        if (downloadInfo.taskType == 3002) {
            if (!CommonUtils.isEmpty(this.priorityList)) {
                this.priorityList.remove(downloadInfo);
            }
        } else if (!CommonUtils.isEmpty(this.normalList)) {
            this.normalList.remove(downloadInfo);
        }
    }

    //等待队列中没有可以开始的任务时返回true，否则把可开始的任务移到队首
    private boolean isWaitingBlocked() {
        // A priority task at the head is judged alone, so while it is over its limit the normal
        // tasks behind it keep waiting.
        DownloadInfo first = this.waitingList.get(0);
        if (first.taskType == 3002) {
            return this.isLimitReached(first);
        } else {
            boolean result = true;
            DownloadInfo findDownloadInfo = null;
            synchronized (this.waitingList) {
                for (DownloadInfo info : this.waitingList) {
                    // The first task under its limit is chosen and then moved to the head for
                    // promoteNext to take.
                    if (!this.isLimitReached(info)) {
                        findDownloadInfo = info;
                        result = false;
                        break;
                    }
                }
            }

            if (findDownloadInfo != null) {
                this.waitingList.remove(findDownloadInfo);
                this.waitingList.add(0, findDownloadInfo);
            }

            return result;
        }
    }

    //正在下载的总数已满或同类型已达上限时返回true
    private boolean isLimitReached(DownloadInfo downloadInfo) {
        // The total cap of five is checked before counting the material.
        if (this.runningList.size() >= 5) {
            return true;
        }

        int count = 0;
        synchronized (this.runningList) {
            for (DownloadInfo info : this.runningList) {
                if (info.material.equals(downloadInfo.material)) {
                    count++;
                }
            }
        }

        Integer limit = this.categoryLimits.get(downloadInfo.material);
        // A missing cap counts as reached; otherwise reached means count >= cap, e.g. "music" with
        // cap 1 and one music task running returns true.
        return !(limit == null ? false : count < limit.intValue());
    }

    /**
     * Resumes at most one priority task, and only once no normal task remains. It picks the first
     * task in sorted order that is waiting (2001) or paused (2003) and neither queued nor running.
     */
    private void promotePriority() {
        if (!CommonUtils.isEmpty(this.normalList)) {
            return;
        }

        //这里取第一个暂停的任务，然后执行
        if (!CommonUtils.isEmpty(this.priorityList)) {
            synchronized (this.priorityList) {
                for (DownloadInfo info : this.priorityList) {
                    // Tasks already in waitingList or runningList are skipped, so a priority task
                    // is not dispatched twice.
                    if ((info.state == 2001 || info.state == 2003) && !this.waitingList.contains(info) && !this.runningList.contains(info)) {
                        // dispatch may park the task in waitingList instead of starting it when
                        // the limit is reached.
                        this.dispatch(info);
                        break;
                    }
                }
            }
        }
    }

    //添加任务时，中断等待中或下载中的预下载项目
    private void abortPriorityTasks() {
        if (!CommonUtils.isEmpty(this.priorityList)) {
            synchronized (priorityList) {
                for (DownloadInfo info : priorityList) {
                    // Only waiting (2001) and started (2002) tasks are paused; they stay in
                    // priorityList as 2003 so promotePriority can resume them.
                    if (info.state == 2001 || info.state == 2002) {
                        waitingList.remove(info);
                        runningList.remove(info);
                        info.state = 2003;
                        stopDownload(info);
                    }
                }

            }
        }
    }

    /**
     * Each start gets its own DownloadReporter and listener object, so lastProgress is tracked per
     * task.
     */
    private void startDownload(final DownloadInfo info) {
        // Already extracted content counts as done: the task is removed and the queues advance,
        // with no listener callback.
        if (this.isUnzipped(info)) {
            this.removeFromLists(info);
            this.promoteNext();
            this.promotePriority();
            return;
        }

        final DownloadReporter reporter = new DownloadReporter();
        com.uc.vmlite.download2.DownloadManager.getInstance().download(info.requestUrl, info.localPath,
                new com.uc.vmlite.download2.DownloadManager.DownloadListener() {
            int lastProgress = 0;

            @Override
            public void onPrepared() {
                info.state = 2002;
                Logger.logDebug("download", "states: start,  material:" + info.material + ", label:" + info.label + ", taskType:" + (info.taskType == 3001 ? "foreground" : "background"));
                reporter.markStart(info);
                if (info.listener != null) {
                    AppContext.post(() -> info.listener.onStart(info));
                }

            }

            @Override
            public void onSuccess() {
                reporter.reportFinish(info);

                int extractCode;
                if (info.extracted) {
                    extractCode = 1;
                } else {
                    // A task flagged extracted skips unzipping and is treated as success directly.
                    extractCode = ZipExtractor.extractZip(info.localPath);
                }

                if (!CommonUtils.isEmpty(info.material) && "sticker".equals(info.material)) {
                    // Drops the four-character ".zip" suffix to check the extracted folder, e.g.
                    // "/m/s1.zip" becomes "/m/s1"; a failed check turns a successful unzip into a
                    // failure.
                    boolean isValidSticker = StickerValidator.isValidSticker(info.localPath.substring(0, (info.localPath.length() - 4)));
                    if (!isValidSticker) {
                        extractCode = -1;
                    }
                }

                if (extractCode == 1) {
                    info.state = 2004;
                    Logger.logDebug("download", "states: success,  material:" + info.material + ", label:" + info.label + ", taskType:" + (info.taskType == 3001 ? "foreground" : "background"));
                    if (info.listener != null) {
                        AppContext.post(() -> info.listener.onSuccess(info));
                    }
                } else {
                    info.state = 2005;
                    // Unzip and validation failures are both reported as -9003, not as a download
                    // error code.
                    Logger.logDebug("download", "states: fail,  material:" + info.material + ", label:" + info.label + ", taskType:" + (info.taskType == 3001 ? "foreground" : "background") + ", fail:" + (-9003));

                    if (info.listener != null) {
                        AppContext.post(() -> info.listener.onFail(info, -9003));
                    }
                }

                // Cleanup and promotion follow the listener post on both the success and the
                // failure outcome.
                DownloadQueue.this.removeFromLists(info);
                DownloadQueue.this.promoteNext();
                DownloadQueue.this.promotePriority();
            }

            // Quit leaves the task in its pending list and promotes nothing; the code that stopped
            // it decides what runs next.
            @Override
            public void onQuit() {
                info.state = 2003;
                Logger.logDebug("download", "states: cancel,  material:" + info.material + ", label:" + info.label + ", taskType:" + (info.taskType == 3001 ? "foreground" : "background"));
                if (info.listener != null) {
                    AppContext.post(() -> info.listener.onCancel(info));
                }
            }

            @Override
            public void onProgress(long total, long current) {
                if (total > 0) {
                    // Example: 512 of 2048 bytes gives 25; an unchanged percentage is not reported
                    // again, and a non-positive total is ignored.
                    int currentProgress = (int) (((float) current / total) * 100.0F);

                    if (lastProgress == currentProgress) {
                        return;
                    }
                    lastProgress = currentProgress;
                    Logger.logDebug("download", "states: progress,  material:" + info.material + ", label:" + info.label + ", taskType:" + (info.taskType == 3001 ? "foreground" : "background") + ", progress:" + lastProgress);
                    if (info.listener != null) {
                        AppContext.post(() -> info.listener.onProgress(info, lastProgress));
                    }
                }
            }

            @Override
            public void onError(DownloadException error) {
                info.state = 2005;
                Logger.logDebug("download", "states: fail,  material:" + info.material + ", label:" + info.label + ", taskType:" + (info.taskType == 3001 ? "foreground" : "background") + ", fail:" + error.getErrorCode());

                // The reporter is told before the listener is posted, and the task is then removed
                // exactly as after a success.
                reporter.reportError(info, error.getErrorCode());
                if (info.listener != null) {
                    AppContext.post(() -> info.listener.onFail(info, error.getErrorCode()));
                }

                DownloadQueue.this.removeFromLists(info);
                DownloadQueue.this.promoteNext();
                DownloadQueue.this.promotePriority();
            }
        });
    }

    private void stopDownload(DownloadInfo info) {
        if (info == null) {
            return;
        }

        com.uc.vmlite.download2.DownloadManager.getInstance().cancel(info.localPath);
    }

    /**
     * Expects localPath to end in a four-character suffix such as ".zip". "/m/a.zip" counts as
     * unzipped when "/m/a" is a non-empty directory and "/m/a.zip" is not a non-empty file, so a
     * leftover archive means extraction is still due.
     */
    public boolean isUnzipped(DownloadInfo downloadInfo) {
        if (CommonUtils.isEmpty(downloadInfo.localPath)) {
            return false;
        }

        String localZipPath = downloadInfo.localPath;
        File dir;
        boolean hasZipFile;
        String unzipPath;
        boolean isUnzipped = false;

        unzipPath = localZipPath.substring(0, localZipPath.length() - 4);
        if (!TextUtils.isEmpty(unzipPath)) {
            dir = new File(unzipPath);
            isUnzipped = dir.isDirectory() && !CommonUtils.isEmpty(dir.list());
        }

        hasZipFile = FileUtils2.isNonEmptyFile(unzipPath + ".zip");
        return isUnzipped && !hasZipFile;
    }
}
