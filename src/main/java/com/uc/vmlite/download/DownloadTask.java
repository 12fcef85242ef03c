/*
 * Carries the url, cover url, size and source of a download request.
 */
package com.uc.vmlite.download;

public class DownloadTask {
    public String coverUrl;
    public String url;
    public int height;
    public int source;
    public int width;
}
