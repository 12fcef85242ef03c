/*
 * Feed for a topic's "hot" tab. newInstance puts the topic id and refer into the arguments that
 * the base class reads. loadVideos builds a hashtag feed request with the current cursor, keeps it
 * in videoPlayer and runs it from the handler. Its callbacks clear isLoading, move the cursor,
 * bind the videos or show an error unless the fragment is paused, and notify the topic listener. A
 * deleted video that is still in the list triggers a pull-style reload.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.os.Bundle;
import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.event.UGCVideoDeleteSuccessEvent;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.HashtagFeedRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotTopicFragment extends BaseTopicFragment {

    private TopicLoadListener topicListener;

    /**
     * Only the two strings go into the arguments bundle; the two listeners are set directly on the
     * new instance.
     */
    public static HotTopicFragment newInstance(String topicId, String refer, ScrollDirectionListener listener,
                                               TopicLoadListener topicLoadListener) {
        HotTopicFragment fragment = new HotTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ugc_topic_id", topicId);
        bundle.putString("ugc_topic_refer", refer);
        fragment.setArguments(bundle);
        fragment.setScrollListener(listener);
        fragment.setTopicListener(topicLoadListener);
        return fragment;
    }

    @Override
    public String getPageTitle() {
        return "UGCTopicHotest";
    }

    @Override
    public int getPageType() {
        return R.string.ugc_topic_hotest;
    }

    @Override
    public String getPageName() {
        String title = "Hot";
        if (activity != null && getActivity() != null) {
            title = activity.getResources().getString(R.string.ugc_topic_hotest);
        }
        return title;
    }

    @Override
    public void loadData() {
        listHandler.postDelayed(new Runnable() {
            public void run() {
                UgcFeedParser.reportVisibleVideos(recyclerView, videoList, threshold, getPageTitle());
            }
        }, 200);
    }

    @Override
    protected void loadVideos(final int loadState, final String reason) {
        // Stops here when the next page was asked for and the cursor is already 0.
        if (!applyLoadState(loadState)) {
            return;
        }
        if (topicListener != null) {
            topicListener.onLoaded();
        }
        isLoading = true;
        listHandler.post(new Runnable() {
            @Override
            public void run() {
                reportListRequest(loadState, reason);
            }
        });
        // The request is kept in the inherited videoPlayer field and built with the load state,
        // topic id, current cursor and page title.
        videoPlayer = HashtagFeedRequest.fetchHashtagFeed(loadState, topicId, nextPageNum,
                getPageTitle(), new Callback2() {
                    @Override
                    public void onSuccess(Result resultData) {
                        isLoading = false;
                        // While paused, results are dropped; only isLoading and the listener are
                        // updated.
                        if (!paused) {
                            if (resultData != null) {
                                try {
                                    // The result's request tag, not the captured loadState,
                                    // decides whether bindVideos replaces or appends.
                                    int requestTag = resultData.requestTag;
                                    // The result's nextPage becomes the next page cursor, and 0 stops
                                    // further paging.
                                    nextPageNum = resultData.nextPage;
                                    UGCVideoFeed videos = (UGCVideoFeed) resultData.data;
                                    List<UGCVideo> list = videos != null ? videos.getVideos() : null;
                                    bindVideos(list, requestTag);
                                } catch (Exception e) {
                                    // Any exception while reading or binding the result falls back
                                    // to the empty-or-content state.
                                    updateEmptyState(loadState, 0);
                                }
                            } else {
                                showLoadError(loadState, 0);
                            }
                        }
                        if (topicListener != null) {
                            topicListener.onLoadFailed();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        isLoading = false;
                        if (!paused) {
                            showLoadError(loadState, 0);
                        }
                        if (topicListener != null) {
                            topicListener.onLoadFailed();
                        }
                    }
                });
        // Posted at the front of the queue, so the request executes before the logging runnable
        // posted earlier.
        listHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    videoPlayer.execute();
                }
            }
        });
    }

    @Override
    protected void reportVideoRec(String videoIds) {
        Analytics.getInstance().logEvent("ugc_video", "action", "topic_hot_video_rec", "activitid", topicId, "refer", refer, "scene",
                getPageTitle(), "video_ids", videoIds);
    }

    @Override
    protected void reportVideoShow(String videoIds, String abTags, String zippers) {
        Analytics.getInstance().logEvent("ugc_video", "action", "topic_hot_video_show", "activitid", topicId, "refer", refer, "scene",
                getPageTitle(), "video_ids", videoIds);
        Analytics.getInstance().logEvent("ugc_video_show", "activitid", topicId, "refer", refer, "scene", getPageTitle(), "abtags",
                abTags, "zippers", zippers, "video_ids", videoIds);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCVideoDeleteSuccessEventMainThread(UGCVideoDeleteSuccessEvent event) {
        if (!LoginHelper.isLoggedIn() || event == null
                || TextUtils.isEmpty(event.videoId)
                || adapter == null) {
            return;
        }
        List<UGCVideo> videoList = adapter.getData();
        if (videoList == null || videoList.size() <= 0) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            UGCVideo mUGCVideo = videoList.get(i);
            if (mUGCVideo == null) {
                continue;
            }
            if (event.videoId.equals(mUGCVideo.getId())) {
                if (!isLoading) {
                    refreshLayout.setRefreshing(true);
                    loadVideos(1, "pull");
                }
                break;
            }
        }
    }

    public void setTopicListener(TopicLoadListener listener) {
        topicListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener so no callback reaches it after the view is gone.
        topicListener = null;
    }
}
