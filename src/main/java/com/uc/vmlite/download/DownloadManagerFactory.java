package com.uc.vmlite.download;

/**
 * Hands out the download manager that share downloads start through.
 */
public class DownloadManagerFactory {

    public static DownloadManager2 getDownloadManager() {
        return DownloadManager2.getInstance();
    }
}
