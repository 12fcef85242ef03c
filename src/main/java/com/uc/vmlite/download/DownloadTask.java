package com.uc.vmlite.download;

/**
 * Plain data holder; callers set the public fields directly.
 */
public class DownloadTask {
    public String filePath;
    public String name;
    public int level;
    public int width;
    public int height;
}
