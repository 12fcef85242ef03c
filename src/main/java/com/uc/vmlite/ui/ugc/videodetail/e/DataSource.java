/*
 * Contract for a video list source: items by index, current position, listeners, a more-data flag
 * and resume/pause hooks.
 */
package com.uc.vmlite.ui.ugc.videodetail.e;

public interface DataSource<T> {

    int getSize();
    void addListener(DataSourceListener listener);
    T getItem(int index);
    int getPosition();
    void removeListener(DataSourceListener listener);
    boolean hasMore();
    void onResume();
    void onPause();
}
