/*
 * Callbacks a data source fires for data changes, load start, errors and progress.
 */
package com.uc.vmlite.ui.ugc.videodetail.e;

/**
 * Description: 数据源状态回调接口
 */

public interface DataSourceListener {
    void notifyDataChanged();
    void onLoadStarted();
    void onError(Exception e);
    void onProgress(int progress, int total);
}
