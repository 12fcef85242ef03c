/*
 * Opens the video detail page for a video id, as used for push jumps. Every path first fetches the
 * video info. launchById opens the video as a single fixed item. With the push scroll-list switch
 * on, launchWithPush instead opens it as the first entry of a pooled source, whose further videos
 * come from a shared push feed loader. Navigation goes through the router, passing the source
 * under data_source along with the refer string.
 */
package com.uc.vmlite.ui.ugc.videodetail.outimpl;

import android.text.TextUtils;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.VideoInfoRequest;
import com.uc.vmlite.ugc.feed.StatusVideoFeedLoader;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceIndexer;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.utils.SwitchConfig;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailLauncher {

    /**
     * Static, so every pooled source opened from a push shares this one loader.
     */
    private static StatusVideoFeedLoader pushChannel = new StatusVideoFeedLoader("push");
    private static DataSourceIndexer pushLoader = new DataSourceIndexer() {
        @Override
        public int attach(DataSourceIndexer.ChangeListener listener) {
            // Each attach hands the channel the listener that asked and requests page 2. The int
            // that loadPage returns goes back to the pool unchanged.
            pushChannel.setListener(listener);
            return pushChannel.loadPage(2);
        }
    };

    public static void launchById(String videoId, String refer) {
        // Both an id and a refer are required; if either is empty, nothing is requested or opened.
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(refer)) {
            return;
        }
        VideoInfoRequest.fetchVideoInfo(videoId, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                try {
                    // Class.cast throws ClassCastException for a non-video object, which is caught
                    // below; an answer whose status is not 1 parses to no video, which opens
                    // nothing either.
                    UGCVideo video = UGCVideo.class.cast(result.data);
                    if (video == null) return;
                    SingleItemDataSource dataSource = new SingleItemDataSource(video);
                    RouteParams params = RouteParams.create().put("data_source", dataSource);
                    Router.findRoute("/VideoDetail").withParams(params).withString("refer", refer).build().navigate();
                } catch (ClassCastException e) {

                }
            }

            // Request failures on this path are dropped without logging.
            @Override
            public void onError(Exception e) {

            }
        }).execute();

    }

    /**
     * 根据视频id获取视频对象，并打开视频详情界面
     */
    public static void launchWithPush(String videoId, String refer, String type) {
        if (!SwitchConfig.isPushScrollListEnabled()) {
            // With the switch off, a push falls back to the plain single-item launch, which
            // ignores type and logs no failures.
            launchById(videoId, refer);
            return;
        }

        VideoInfoRequest.fetchVideoInfo(videoId, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                try {
                    UGCVideo video = (UGCVideo) result.data;
                    // An answer whose status is not 1 parses to no video, which opens nothing.
                    if (video == null) return;
                    // Push type img tags the video's source before it is opened.
                    if ("img".equals(type)) {
                        video.setSource("img");
                    }
                    openVideo(video, refer);
                } catch (ClassCastException e) {
                    // Cast failures and request failures are both logged as push_jump events, with
                    // the message as the action value.
                    reportError("request video cast error");
                }
            }

            @Override
            public void onError(Exception e) {
                reportError("request fail " + e.getMessage());
            }
        }).execute();
    }

    private static void openVideo(UGCVideo video, String refer) {
        // The switch is read again when the answer arrives; if it is off by then, the video opens
        // through NavigationUtils instead of the pooled pager.
        if (!SwitchConfig.isPushScrollListEnabled()) {
            NavigationUtils.openVideoDetail(video, refer);
            return;
        }
        List<UGCVideo> videos = new ArrayList<>();
        videos.add(video);
        PageChangeListener listener = VideoDetailLauncher::onPageChanged;
        // An initialCount of 0 puts the single video into the pool rather than into a ready
        // holder, so the page starts at index 0 and fills once the pool reports it.
        PooledDataSource dataSource = new PooledDataSource(pushLoader, videos, 0);
        RouteParams params = RouteParams.create().put("data_source", dataSource).put("page_listener", listener);

        Router.findRoute("/VideoDetail").withParams(params).withString("refer", refer).build().navigate();
    }

    private static void reportError(String message) {
        Analytics.getInstance().logEvent("push_jump", "action", message);
    }

    private static void onPageChanged(int fromPosition, int toPosition) {

    }
}
