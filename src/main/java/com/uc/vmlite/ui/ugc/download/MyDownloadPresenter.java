/*
 * Drives the downloads screen. It inflates the view and binds itself to it, and once storage
 * permission is granted it queries the download manager and passes the results to the view as
 * DownloadItemData. It also keeps the latest query's items in a map keyed by URL, which the
 * EventBus handler uses to clear an item's new flag when a play event names that URL. User actions
 * from the view start a download, delete items, share, or open the video detail page, and each one
 * sends its analytics reports.
 */
package com.uc.vmlite.ui.ugc.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.tracker.UgcTracker;
import com.uc.vmlite.R;
import com.uc.vmlite.download.DownloadInfo;
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.download.DownloadTask;
import com.uc.vmlite.download.DownloadTips;
import com.uc.vmlite.entity.event.VideoPlayEvent;
import com.uc.vmlite.permission.component.core.PermissionUtils;
import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.share.ShareHelper;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.download.show.DownloadItemData;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceIndexer;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.PooledDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyDownloadPresenter extends LifecyclePresenter implements DownloadContract.DownloadPresenter,
        DataSourceIndexer, PageChangeListener {

    private Context context;
    private String referSource;
    private DownloadContract.DownloadView downloadView;
    /**
     * Holds only the items from the most recent query result, keyed by URL; if two downloads share
     * a URL, the later one overwrites the earlier.
     */
    private HashMap<String, DownloadItemData> itemMap = new HashMap<>();

    public MyDownloadPresenter(Context context, String referSource) {
        this.context = context;
        this.referSource = referSource;

        // The root of the inflated layout must be a MyDownloadView, or this cast throws
        // ClassCastException.
        downloadView = (MyDownloadView) LayoutInflater.from(context).inflate(R.layout.activity_my_download, null);
        downloadView.bindPresenter(this, referSource);
    }

    public View getView() {
        return (View) downloadView;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        DownloadTips.markTipsShown();
        DownloadVideoReport.reportDownloadVideoShow(referSource);

        requestStoragePermission();
        // Paired with the unregister in onDestroyImpl, so play events stop arriving once the
        // screen is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroyImpl() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStartImpl() {
        UgcTracker.trackDownloadEnter();
    }

    @Override
    protected void onStopImpl() {
        UgcTracker.trackDownloadExit();
    }

    /**
     * The context must be an Activity for these casts. Granting permission loads the default list
     * with the single type 0, and both a denial and a rationale request close the screen.
     */
    private void requestStoragePermission() {
        PermissionUtils.requestWithSettingsFallback((Activity) context, new ComponentCallback() {
            @Override
            public void onGranted() {
                loadWithDefaultType();
            }

            @Override
            public void onDenied() {
                ((Activity) context).finish();
            }

            @Override
            public void onShowRationale() {
                ((Activity) context).finish();
            }
        });
    }

    private void loadWithDefaultType() {
        List<Integer> types = new ArrayList<>();
        types.add(0);
        queryItems(types);
    }

    @Override
    public void queryItems(List<Integer> types) {
        DownloadManager2.QueryCallback callback = new DownloadManager2.QueryCallback() {
            @Override
            public void onResult(List<DownloadInfo> result) {
                // The map is rebuilt on each result, so items from an earlier query can no longer
                // be found by URL. A null result is treated as empty and shows an empty list.
                itemMap.clear();
                List<DownloadItemData> itemDatas = new ArrayList<>();
                if (result != null) {
                    for (DownloadInfo download : result) {
                        DownloadItemData item = new DownloadItemData(download);
                        itemDatas.add(item);
                        itemMap.put(item.getUrl(), item);
                    }
                }
                downloadView.showItems(itemDatas);
            }
        };
        DownloadManager2.getInstance().queryDownloads(types, callback);
    }

    /**
     * Runs on the main thread and ignores URLs that are not in the current list. On a match the
     * item is marked not new in memory, redrawn, and the flag is also stored through the download
     * manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayEventMainThread(VideoPlayEvent event) {
        DownloadItemData itemData = itemMap.get(event.getUrl());
        if (itemData != null) {
            itemData.setNew(false);
            downloadView.updateItem(itemData);

            DownloadManager2.getInstance().updateNewFlag(event.getUrl(), false);
        }
    }

    @Override
    public int attach(DataSourceIndexer.ChangeListener listener) {
        return 2;
    }

    /**
     * Items are identified to deleteFiles by their URL. Both reports get the item count with
     * duplicates included, so three selected items report 3.
     */
    @Override
    public void onItemsDeleted(List<DownloadItemData> items) {
        List<String> filePaths = new ArrayList<>();
        for (DownloadItemData itemData : items) {
            filePaths.add(itemData.getUrl());
        }
        DownloadManager2.getInstance().deleteFiles(filePaths, null);

        DownloadVideoReport.reportDeleteVideo(referSource, filePaths.size());
        DownloadEventReport.reportDeleteVideos(filePaths.size());
    }

    /**
     * The clicked item is found by URL: for items a, b, c with b clicked, index is 1. If no URL
     * matches, the detail page opens at 0, and if several match, the last one wins. clicked must
     * be non-null.
     */
    @Override
    public void onItemPreview(List<DownloadItemData> items, DownloadItemData clicked) {
        List<UGCVideo> ugcVideos = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < items.size(); ++i) {
            DownloadItemData item = items.get(i);
            ugcVideos.add(toVideoData(item));
            if (TextUtils.equals(clicked.getUrl(), item.getUrl())) {
                index = i;
            }
        }

        // The presenter is passed as the page listener, so onPageChanged receives page moves from
        // the detail screen and forwards the new position to the list view.
        PooledDataSource dataSource = new PooledDataSource(this, ugcVideos, index);
        RouteParams params = RouteParams.create()
                .put("data_source", dataSource)
                .put("page_listener", this);
        Router.findRoute("/VideoDetail")
                .withParams(params)
                .withString("refer", getReferName())
                .build()
                .navigate();

        DownloadVideoReport.reportVideoClick(referSource, clicked.getId(), clicked.getFileType(), clicked.getSource());
    }

    @Override
    public void onItemShare(DownloadItemData item) {
        UGCVideo video = toVideoData(item);
        ShareHelper.share(context, item.getUrl(), video, "download_manager");

        DownloadVideoReport.reportShareVideo(referSource);
    }

    /**
     * A null item is ignored and nothing is reported. Otherwise the task copies the item's URL,
     * cover, size and source, the caller's listener goes to startDownload, and the action is
     * reported as a try-again.
     */
    @Override
    public void onItemDownload(DownloadItemData item, DownloadListener listener) {
        if (item == null)
            return;

        DownloadTask task = new DownloadTask();
        task.url = item.getUrl();
        task.coverUrl = item.getCoverUrl();
        task.width = item.getWidth();
        task.height = item.getHeight();
        task.source = item.getSource();

        DownloadManager2.getInstance().startDownload(task, listener);

        DownloadVideoReport.reportDownloadTryAgain(referSource, item.getId());
    }

    private UGCVideo toVideoData(DownloadItemData item) {
        UGCVideo videoData = new UGCVideo();
        videoData.setId(item.getId());
        videoData.setUrl(item.getUrl());
        videoData.setPoster(item.getFilePath());
        videoData.setShareChannel(getReferName());

        // File type 2 gets source img, which matches the picture label used in the reports, and
        // everything else gets local; the poster is set from the item's file path.
        if (item.getFileType() == 2) {
            videoData.source = "img";
        } else {
            videoData.source = "local";
        }

        videoData.setPosterHeight(item.getHeight());
        videoData.setPosterWidth(item.getWidth());
        return videoData;
    }

    public boolean handleBackPressed() {
        return downloadView.handleBackPressed();
    }

    @Override
    public void onPageChanged(int from, int newPosition) {
        downloadView.onItemFocused(newPosition);
    }

    private String getReferName() {
        return "download_manager";
    }

}
