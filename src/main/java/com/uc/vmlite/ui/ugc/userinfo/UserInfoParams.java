/*
 * Mutable page arguments that UserInfoContainer changes in place; enterType starts as TYPE_SHARE.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import com.uc.vmlite.entity.UGCUserDetail;

public class UserInfoParams {
    public String userId;
    public String refer;
    public boolean showUploadButton = false;
    public String enterType = UserInfoStats.TYPE_SHARE;
    public UGCUserDetail userDetail;
}
