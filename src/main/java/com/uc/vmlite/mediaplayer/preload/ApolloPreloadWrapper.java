/*
 * Wraps the static MediaPreload library calls used for preloading. PreloadManager adds and removes
 * tasks through it, each keyed by video id and quality joined with an underscore, and library
 * state callbacks flow back through a listener. PreloadConfig pushes the global preload size here,
 * and cache checks read the library's download and file sizes for a URL. Statistics uploads from
 * the library that carry an average speed are forwarded to SpeedTracker.
 */
package com.uc.vmlite.mediaplayer.preload;

import com.UCMobile.Apollo.MediaPreload;
import com.UCMobile.Apollo.preload.MediaInfo;
import com.uc.vmlite.ui.ugc.UGCPair;

import java.util.HashMap;

class ApolloPreloadWrapper {
    /**
     * Called from the PreloadManager constructor; registers a lambda with the library so each
     * statistics upload map passes through onUploadCallback.
     */
    static void initStatisticListener() {
        log("init()");
        MediaPreload.SetStatisticUploadListener(map -> onUploadCallback(map));
    }

    /**
     * Only maps carrying the a_ave_wir key are used: its value is parsed as an int speed and
     * reported under the key vid plus _preload. A non-numeric value is printed and dropped. The
     * return value is always false.
     */
    private static boolean onUploadCallback(HashMap map) {
        if (map.containsKey("a_ave_wir")) {
            log("onUpload callback() " + map.toString());
            String speedStr = (String) map.get("a_ave_wir");
            try {
                String vid = (String) map.get("a_preload_videoid");
                int speed = Integer.parseInt(speedStr);
                SpeedTracker.reportSpeed(speed, vid + "_preload", "preload close");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * kb is in KB while the library option takes bytes, so 300 becomes 307200. PreloadConfig calls
     * this with the global size each time a config arrives.
     */
    static void setPreloadSize(int kb) {
        log("setPreloadSize() filesize=" + kb + "(bytes)");
        MediaPreload.SetOption("rw.instance.ap_pl_bytes", String.valueOf(kb * 1024));
    }

    static void addTask(Task task, PreloadListener listener) {
        log("add() " + PreloadHelper.taskToString(task));
        // The task size is in KB and is set through a global option just before Add, so each add
        // overwrites the value left by the previous task.
        MediaPreload.SetOption("rw.instance.ap_pl_cr_task_bytes", String.valueOf(task.size * 1024));
        // The key built by taskKey must match the one removeTask builds; library state callbacks
        // go through notifyPreloadState to the listener, which may be null.
        MediaPreload.Add(PreloadHelper.taskKey(task), task.url, null, (id, state, extra) -> notifyPreloadState(listener, id, state, extra));
    }

    private static void notifyPreloadState(PreloadListener listener, String id, int state, int extra) {
        log("onPreloadListener: , id=" + id + ", state=" + state + ", i1=" + extra);
        if (listener != null) {
            listener.onState(id, state, extra);
        }
    }

    /**
     * Uses the same vid_quality key as addTask, so any Task with the same videoId and quality
     * removes the added task.
     */
    static void removeTask(Task task) {
        log("remove() " + PreloadHelper.taskToString(task));
        MediaPreload.Remove(PreloadHelper.taskKey(task));
    }

    /**
     * Returns 0 when the file size is unknown or the download is below the quality's size, 1 when
     * at least that much is downloaded, and 2 when the whole file is. Example: quality size 300
     * gives 307200 bytes; with fileSize 1000000, a download of 400000 gives 1 and 1000000 gives 2.
     * With no config the size is -1, so -1024 bytes, and any download count of -1024 or more
     * reaches 1.
     */
    static int getCacheState(UGCPair pair) {
        int qualitySize = PreloadHelper.getQualitySize(pair.getValue()) * 1024;
        MediaInfo mediaInfo = MediaPreload.GetMediaInfo(pair.getKey());
        int state = 0;
        if (mediaInfo.fileSize > 0) {
            if (mediaInfo.downloadSize >= mediaInfo.fileSize) {
                state = 2;
            } else if (mediaInfo.downloadSize >= qualitySize) {
                state = 1;
            }
        }

        log("getCacheState()=" + state + "," + mediaInfo.downloadSize + "/" + mediaInfo.fileSize + ", url=" + pair.getKey() + ", quality=" + pair.getValue()
                + ", preloadSize=" + qualitySize + ", downloadSize=" + mediaInfo.downloadSize
                + ", file=" + mediaInfo.path);
        return state;
    }

    private static void log(String msg) {
        PreloadHelper.log("[-]ApolloPreloadWrapper " + msg);
    }

    interface PreloadListener {
        void onState(String id, int state, int reason);
    }

    /**
     * Holds one preload request; size is in KB. The builder has no setter for rmReason, so it
     * starts null and PreloadManager fills it in before removing the task.
     */
    static class Task {
        public String videoId;
        public String quality;
        public String url;
        public int size;
        public String rmReason;

        Task(String vid, String quality, String url, int size, String rmReason) {
            this.videoId = vid;
            this.quality = quality;
            this.url = url;
            this.size = size;
            this.rmReason = rmReason;
        }

        public static TaskBuilder builder() {
            return new TaskBuilder();
        }

        public static class TaskBuilder {
            private String vid;
            private String quality;
            private String url;
            private int size;
            private String rmReason;

            TaskBuilder() {
            }

            public TaskBuilder setSize(int size) {
                this.size = size;
                return this;
            }

            public TaskBuilder setVideoId(String vid) {
                this.vid = vid;
                return this;
            }

            public Task build() {
                return new Task(vid, quality, url, size, rmReason);
            }

            public TaskBuilder setQuality(String quality) {
                this.quality = quality;
                return this;
            }

            public TaskBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            @Override
            public String toString() {
                return "ApolloPreloadWrapper.Task.TaskBuilder(vid=" + this.vid + ", quality=" + this.quality + ", url=" + this.url + ", size=" + this.size
                        + ", rmReason=" + this.rmReason + ")";
            }
        }
    }
}
