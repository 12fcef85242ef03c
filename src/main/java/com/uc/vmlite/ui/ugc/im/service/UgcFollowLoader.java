/*
 * Fetches a page of the user's follow list through a search request and converts each entry into
 * an ImUserInfo owned by the logged-in user. Results are handed to the FollowListCallback on
 * success, and a failed request is reported as an empty list rather than through onFollowError.
 */
package com.uc.vmlite.ui.ugc.im.service;

import com.uc.vmlite.entity.UGCFollow;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.SearchResultRequest;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UgcFollowLoader {

    public void loadFollowList(String selfUid, FollowListCallback callback) {
        SearchResultRequest.fetchSearchPage(0, selfUid, 1, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                List<UGCFollow> searchVideo = (List<UGCFollow>) result.data;
                // When the page has no entries, the callback is not called at all, unlike the
                // error path, which still delivers a list.
                if (StringUtils.isEmpty(searchVideo)) {
                    return;
                }
                List<ImUserInfo> userInfoList = new ArrayList<>();
                for (UGCFollow vm : searchVideo) {
                    ImUserInfo userInfo = new ImUserInfo();
                    userInfo.setUserId(vm.mUserId);
                    userInfo.setUserName(vm.mUserName);
                    userInfo.setUserAvatar(vm.mUserAvatar);
                    userInfo.setUserGender(vm.mGender);
                    userInfo.setHasFollow(vm.isFollowing());
                    // The owner comes from the logged-in uid, not from the selfUid argument.
                    userInfo.setOwnerId(LoginHelper.getUid());
                    userInfoList.add(userInfo);
                }
                if (callback != null) {
                    callback.onFollowListLoaded(userInfoList);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    // Errors surface as an empty list, so callers cannot tell a failure from an
                    // empty follow list by this result alone.
                    callback.onFollowListLoaded(new ArrayList<ImUserInfo>());
                }
            }
        }).execute();
    }
}
