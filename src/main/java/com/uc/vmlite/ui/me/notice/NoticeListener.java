package com.uc.vmlite.ui.me.notice;

/**
 * Loading callbacks from the notice data source. loadState is the integer code the presenter
 * branches on.
 */
public interface NoticeListener {

    void onLoadFinished(int loadState);

    void onLoadStateChanged(int loadState);

}
