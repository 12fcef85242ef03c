/*
 * Mutable record of one queued material download, shared between callers and DownloadQueue, which
 * writes state and reads the other fields. Ordering compares only priority ordinals, so sorting
 * places STICKER tasks first and GRAFFITI last; priority must be set before a task is sorted.
 */
package com.uc.vmlite.download3;

public class DownloadInfo implements Comparable {
    public DownloadListener listener;
    public boolean extracted;
    public MaterialType priority;
    public String label;
    public String requestUrl;
    public String localPath;
    public String material;
    public int taskType;
    /**
     * Written by DownloadQueue: 2001 waiting, 2002 started, 2003 paused or quit, 2004 succeeded,
     * 2005 failed.
     */
    int state;

    @Override
    public int compareTo(Object another) {
        return comparePriority((DownloadInfo) another);
    }

    public int comparePriority(DownloadInfo another) {
        return this.priority.ordinal() - another.priority.ordinal();
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "requestUrl='" + requestUrl + '\'' +
                ", localPath='" + localPath + '\'' +
                ", downloadStates=" + state +
                ", taskType=" + taskType +
                ", priority=" + priority +
                '}';
    }
}
