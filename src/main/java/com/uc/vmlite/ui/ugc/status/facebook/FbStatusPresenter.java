package com.uc.vmlite.ui.ugc.status.facebook;

import android.content.Context;

import com.uc.vmlite.entity.event.FbStatusLoginChangedEvent;
import com.uc.vmlite.ui.ugc.status.instagram.StatusLoader;
import com.uc.vmlite.ui.ugc.status.instagram.StatusPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the Facebook previews into the view and reloads them when FbStatusActivity reports a
 * login change.
 */
public class FbStatusPresenter extends StatusPresenter {

    public FbStatusPresenter(Context context, FbStatusView view) {
        super(context, view, new StatusLoader(context, FbStatusActivity.HOME_URL));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFbStatusLoginChangedEvent(FbStatusLoginChangedEvent event) {
        if (event != null) {
            checkStatusLoad();
        }
    }
}
