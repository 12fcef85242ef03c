/*
 * Adds data loading to the video held by the VideoContentHolder base. loadVideo fetches full info
 * by id, copies the server-side fields into the held video in place and then notifies the
 * VideoLoadCallback. loadUserDetail fetches the uploader's details and caches the first good
 * result for getUserDetail. The callback is held through a WeakReference, so a pending request
 * does not keep its owner alive.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.VideoDetailRequest;
import com.uc.vmlite.m.request.VideoInfoRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentHolder;
import com.uc.vmlite.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class VideoContentPresenter extends VideoContentHolder {
    private WeakReference<VideoLoadCallback> callback;
    private UGCUserDetail userDetail;

    VideoContentPresenter(VideoLoadCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    void loadVideo(String vid) {
        VideoInfoRequest.fetchVideoInfo(vid, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                // Any exception here, including a data object that is not a UGCVideo or no held
                // video in bindVideoFields, shows a data-error toast. Network failures show a
                // separate network-error toast.
                try {
                    UGCVideo detailVideo = (UGCVideo) result.data;
                    if (detailVideo != null) {
                        bindVideoFields(detailVideo);
                        // Nothing is notified when the result data is null or the owner has
                        // already been collected.
                        if (callback.get() != null) {
                            callback.get().onVideoLoaded(getVideo());
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShortRes(R.string.g_data_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShortRes(R.string.g_network_error);
            }
        }).execute();
    }

    void resetAutoPlay() {
        // Turns a true auto_play_video setting off; nothing is written when it is already false.
        boolean autoPlay = AppConfig.getConfigBool("auto_play_video", false);
        if (autoPlay) {
            AppConfig.setConfigBool("auto_play_video", false);
        }
    }

    /**
     * Request user detail if it is not loaded yet
     */
    void loadUserDetail() {
        // A cached detail stops further requests. An error, or a result that is not a
        // UGCUserDetail, leaves the cache null, so a later call asks again.
        if (userDetail == null) {
            if (video != null) {
                VideoDetailRequest.fetchVideoDetail(video.getUploaderUid(), new Callback2() {
                    @Override
                    public void onSuccess(Result result) {
                        if (result != null && result.data instanceof UGCUserDetail) {
                            userDetail = (UGCUserDetail) result.data;
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                }).execute();
            }
        }
    }

    UGCUserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * Updates the existing video object field by field instead of replacing it, so the instance
     * the holder and callback see stays the same. The like flag comes from isLikedStatus.
     */
    private void bindVideoFields(UGCVideo detailVideo) {
        getVideo().setLiked(detailVideo.isLikedStatus());
        getVideo().setFollowFlag(detailVideo.getFollowFlag());
        getVideo().setCommentNum(detailVideo.getCommentNum());
        getVideo().setTags(detailVideo.getTags());
        getVideo().setHeaderTexts(detailVideo.getHeaderTexts());
        getVideo().setFooterTexts(detailVideo.getFooterTexts());
        getVideo().setMergeStatus(detailVideo.getMergeStatus());
        getVideo().setMergeVideoId(detailVideo.getMergeVideoId());
        getVideo().setMergeVideoUid(detailVideo.getMergeVideoUid());
        getVideo().setMergeVideoUrl(detailVideo.getMergeVideoUrl());
        getVideo().setMergeCover(detailVideo.getMergeCover());
        getVideo().setUgcDetail(detailVideo.getUgcDetail());
        getVideo().setLabels(detailVideo.getLabels());
    }

    interface VideoLoadCallback {
        void onVideoLoaded(UGCVideo ugcVideo);
    }
}
