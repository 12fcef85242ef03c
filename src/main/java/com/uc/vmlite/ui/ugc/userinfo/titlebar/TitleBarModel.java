/*
 * Holds the title bar's state for one user page. The author detail, id and referring page are
 * copied from UserInfoParams at construction, and setUserDetail can replace the detail later. A
 * flag records whether the more menu is shown.
 */
package com.uc.vmlite.ui.ugc.userinfo.titlebar;

import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;

/**
 * UserInfo标题栏Model
 */
public class TitleBarModel {
    // 作者Detail信息
    private UGCUserDetail userDetail;
    // 作者Id
    private String userId;
    // 来源页
    private String refer;
    /**
     * 标记菜单是否显示
     */
    private boolean menuShown;

    public TitleBarModel(UserInfoParams params) {
        this.userDetail = params.userDetail;
        this.userId = params.userId;
        this.refer = params.refer;
    }

    public void setUserDetail(UGCUserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public UGCUserDetail getUserDetail() {
        return userDetail;
    }

    public String getUserId() {
        return userId;
    }

    public String getRefer() {
        return refer;
    }

    public void setMenuShown(boolean menuShown) {
        this.menuShown = menuShown;
    }

    public boolean isMenuShown() {
        return menuShown;
    }
}
