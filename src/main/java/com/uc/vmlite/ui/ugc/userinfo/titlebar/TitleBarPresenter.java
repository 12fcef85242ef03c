/*
 * Base for the profile title bars. It keeps a TitleBarModel built from the page parameters, stores
 * each bound detail there, and asks the subclass to draw it. It also records whether the menu is
 * shown, a flag that HostTitleBarPresenter reads and clears when settings open.
 */
package com.uc.vmlite.ui.ugc.userinfo.titlebar;

import android.content.Context;

import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoPage;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;
import com.uc.vmlite.widgets.ScrollableLayout;

public abstract class TitleBarPresenter extends UserInfoPage implements ScrollableLayout.OnScrollListener {
    protected Listener listener;
    protected Context context;
    protected TitleBarModel dataModel;

    public interface Listener {
        void onBack();
    }

    public TitleBarPresenter(Context context, UserInfoParams params, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.dataModel = new TitleBarModel(params);
    }

    /**
     * Called by bindDetail after the detail is stored, so subclasses can read it back from
     * dataModel.
     */
    protected abstract void renderDetail(UGCUserDetail userDetailInfo, String refer);

    public void bindDetail(UGCUserDetail userDetailInfo) {
        dataModel.setUserDetail(userDetailInfo);
        // The second argument subclasses receive is dataModel.getRefer().
        renderDetail(userDetailInfo, dataModel.getRefer());
    }

    public abstract void showHint();

    public void setVisible(boolean visible) {
        dataModel.setMenuShown(visible);
    }
}
