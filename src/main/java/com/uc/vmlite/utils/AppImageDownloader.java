package com.uc.vmlite.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.report.ILoaderReport;

import java.io.IOException;
import java.io.InputStream;

/**
 * The image loader's downloader: the library's own, with 5 s to connect and 20 s to read, that
 * tells a report about each network fetch.
 */
public class AppImageDownloader extends BaseImageDownloader {
    private ILoaderReport loaderReport;

    public AppImageDownloader(Context context) {
        super(context, 5000, 20000);
    }

    public void setLoaderReport(ILoaderReport loaderReport) {
        this.loaderReport = loaderReport;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        if (loaderReport != null) {
            loaderReport.onCallDownload(imageUri);
        }
        return super.getStreamFromNetwork(imageUri, extra);
    }
}
