/*
 * Stand-in for the download-report hook of the maker's build of Universal Image Loader, which no
 * registry serves (the served 1.9.5 has no such hook). The app's downloader
 * (com.uc.vmlite.utils.AppImageDownloader) calls it for each image it fetches.
 */
package com.nostra13.universalimageloader.report;

public interface ILoaderReport {
    void onCallDownload(String imageUri);
}
