/*
 * Callback that receives either a loaded list of followed users or an error message.
 */
package com.uc.vmlite.ui.ugc.im.service;

import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;

import java.util.List;

public interface FollowListCallback {

    void onFollowListLoaded(List<ImUserInfo> userInfoList);

    void onFollowError(String msg);
}
