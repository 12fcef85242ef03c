package com.uc.vmlite.ui.ugc.userinfo.titlebar;

import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;

/**
 * UserInfo标题栏Model
 */
public class TitleBarModel {
    // 作者Detail信息
    private UGCUserDetail userDetail;
    // 作者名
    private String name;
    // 作者头像
    private String avatarUrl;
    /**
     * 标记菜单是否显示
     */
    private boolean menuShown;

    /**
     * Keeps the references taken from params at construction; only the user detail can be replaced
     * later, through setUserDetail.
     */
    public TitleBarModel(UserInfoParams params) {
        this.userDetail = params.userDetail;
        this.name = params.userId;
        this.avatarUrl = params.refer;
    }

    public void setUserDetail(UGCUserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public UGCUserDetail getUserDetail() {
        return userDetail;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Starts false until a caller sets it.
     */
    public void setMenuShown(boolean menuShown) {
        this.menuShown = menuShown;
    }

    public boolean isMenuShown() {
        return menuShown;
    }
}
