/*
 * Keeps the bound video's follow flag, like state and counts in step with user actions on the
 * right-hand bar, and sends the follow, like and unlike requests. followAuthor marks the video as
 * followed at once. On success its callback posts a UGCFollowEvent through EventBus, and on error
 * it clears the flag. applyFollowEvent copies a received event's flag onto the video. Like and
 * unlike post the same query parameters to different API paths, with no cache and no response
 * callback. setLiked and increaseShareCount only change the counts held locally in the video.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.rightbar;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.m.request.FollowRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.follow.ActivityPriority;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 右侧item管理 {@link RightBarView}
 */

public class RightBarController extends VideoContentHolder {


    public void applyFollowEvent(UGCFollowEvent event) {
        if(video != null){
            video.setFollowFlag(event.mFollowFlag);
        }
    }

    public void followAuthor(final String startWay) {
        // The flag is set to 1 before the request is sent. onError resets it to 0.
        video.setFollowFlag(1);

        // The priority is resolved once, before the request is built, and is sent with it.
        final int priority = ActivityPriority.resolvePriority(BaseApplication.getInstance());
        // The uploader id is captured now so both callbacks can check that the holder still shows
        // a video by the same uploader. If another uploader's video was bound in the meantime, the
        // callbacks leave it untouched.
        final String uploaderUid = video.getUploaderUid();
        BaseRequest.Callback2 cb = new BaseRequest.Callback2() {

            @Override
            public void onSuccess(BaseRequest.Result result) {
                // Only statusCode 1 counts as success. Any other result leaves the flag as it was
                // set before the request.
                if (result != null && result.statusCode == 1) {
                    if (video == null) {
                        return;
                    }
                    if (video.getUploaderUid() == null || !video.getUploaderUid().equals(uploaderUid)) {
                        return;
                    }
                    // The event carries the uploader id and flag 1, so other listeners can mark
                    // the same author as followed.
                    UGCFollowEvent followEvent = new UGCFollowEvent(video.getUploaderUid(), 1);
                    EventBus.getDefault().post(followEvent);
                }
            }

            @Override
            public void onError(Exception e) {
                // The flag is cleared only while the bound video still belongs to the captured
                // uploader.
                if (video != null && video.getUploaderUid() != null && video.getUploaderUid().equals(uploaderUid)) {
                    video.setFollowFlag(0);
                }
            }
        };

        // The request runs at once, and cb receives its outcome asynchronously.
        FollowRequest.create(uploaderUid,
                video != null ? video.getRecoId() : "",
                video != null ? video.getId() : "",
                video != null ? video.getRequestId() : "",
                video != null ? video.getCdata() : "",
                priority,
                startWay,
                cb).execute();
    }



    /**
     * Sends a POST to the like path and ignores the result, because the callback is null. video
     * must be non-null since its fields are read directly.
     */
    void likeVideo(UGCVideo video, String startWay) {
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("reco_id", video.getRecoId());
        request.addQueryParam("id", video.getId());
        request.addQueryParam("play_id", video.getRequestId());
        request.addQueryParam("cdata", video.getCdata());
        request.addQueryParam("uploader_uid", video.getUploaderUid());
        request.addQueryParam("start_way", startWay);
        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildApiUrl(ApiUrls.likeVideoPath), request,
                NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK, null);
    }

    /**
     * The same as likeVideo, with the same query parameters, but posted to the dislike path.
     */
    void unlikeVideo(UGCVideo video, String startWay) {
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("reco_id", video.getRecoId());
        request.addQueryParam("id", video.getId());
        request.addQueryParam("play_id", video.getRequestId());
        request.addQueryParam("cdata", video.getCdata());
        request.addQueryParam("uploader_uid", video.getUploaderUid());
        request.addQueryParam("start_way", startWay);
        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildApiUrl(ApiUrls.dislikeVideoPath), request,
                NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK, null);
    }

    /**
     * The liked flag is set first, so it changes even if the count cannot be parsed. For example,
     * "5" becomes "6" when liked and "4" when unliked.
     */
    public void setLiked(boolean isChecked) {
        video.setLiked(isChecked);
        try {
            int likeCount = Integer.valueOf(video.getLikeCount());
            if (video.isLiked()) {
                likeCount++;
            } else {
                likeCount--;
            }
            // An unlike from "0" would give -1, so the count is clamped to 0.
            if (likeCount < 0) {
                likeCount = 0;
            }
            video.setLikeCount(String.valueOf(likeCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parseShareCount gives 0 for missing or bad text. For example, "7" becomes "8", while "",
     * "abc" or a negative value becomes "1".
     */
    public void increaseShareCount() {
        int commentCount = CountUtils.parseShareCount(getVideo());
        if (commentCount > 0) {
            commentCount++;
        } else {
            commentCount = 1;
        }
        getVideo().setShareNum(String.valueOf(commentCount));
    }

}
