/*
 * Keeps a user page's state by reading and writing fields of the UserInfoParams it was given. The
 * stored user detail is therefore shared with anyone holding those parameters.
 * refreshFromLoginUser rewrites the profile fields of that detail from the logged-in user.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;

public class UserInfoModel {
    private UserInfoParams userCenter;

    public UserInfoModel(UserInfoParams params) {
        this.userCenter = params;
    }

    public String getReferFrom() {
        return userCenter.refer;
    }

    public String getUserId() {
        return userCenter.userId;
    }

    public void setUserDetail(UGCUserDetail userDetail) {
        userCenter.userDetail = userDetail;
    }

    public UGCUserDetail getUserDetail() {
        return userCenter.userDetail;
    }

    /**
     * Mutates the existing detail rather than replacing it, so a detail must be set and a user
     * logged in; age and hometown come from UserInfoUtils.
     */
    public void refreshFromLoginUser() {
        User user = LoginHelper.getCurrentUser();
        userCenter.userDetail.mUserName = user.getNickname();
        userCenter.userDetail.mAge = UserInfoUtils.calculateAge(user.birthday);
        userCenter.userDetail.mUserGender = user.getGender();
        userCenter.userDetail.mHomeTown = UserInfoUtils.formatHometown(user);
        userCenter.userDetail.mUserAvatar = user.getAvatar_url();
        userCenter.userDetail.mBiography = user.getBiography();
    }
}
