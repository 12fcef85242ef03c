package com.uc.vmlite.image;

import com.nostra13.universalimageloader.report.ILoaderReport;

/**
 * implementation of {@link ILoaderReport}, do nothing
 */
public class NoOpLoaderReport implements ILoaderReport {

    @Override
    public void onCallDownload(String imageUri) {

    }
}
