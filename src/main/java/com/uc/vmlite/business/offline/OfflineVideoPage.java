/*
 * Shows the offline-video screen. The constructor inflates the layout as an OfflineVideoView,
 * passes it the refer, and getContentView returns that view to the host. On create it asks
 * OfflineVideoManager for the cached videos, which are scanned on the manager's worker thread and
 * handed back on the main thread; start and stop record entry and exit.
 */
package com.uc.vmlite.business.offline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.tracker.UgcTracker;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

public class OfflineVideoPage extends LifecyclePresenter {

    private OfflineVideoView videoView;

    public OfflineVideoPage(Context context, String refer) {
        videoView = (OfflineVideoView)LayoutInflater.from(context)
                .inflate(R.layout.activity_offline_video, null);
        videoView.setRefer(refer);
    }

    public View getContentView() {
        return videoView;
    }

    private void showVideos(List<UGCVideo> list) {
        videoView.showVideos(list);
    }

    @Override
    protected void onDestroyImpl() {
    }

    @Override
    protected void onCreateImpl(Bundle bundle) {
        OfflineVideoManager.getInstance().loadVideos(new OfflineVideoManager.OfflineDataCallback() {

            @Override
            public void onDataReceived(List<UGCVideo> list) {
                // The list is null when no cached mp4 was found, and it is passed to the view as
                // it is.
                showVideos(list);
            }
        });
    }

    @Override
    protected void onStartImpl() {
        UgcTracker.trackOfflineEnter();
    }

    @Override
    protected void onStopImpl() {
        UgcTracker.trackOfflineExit();
    }
}
