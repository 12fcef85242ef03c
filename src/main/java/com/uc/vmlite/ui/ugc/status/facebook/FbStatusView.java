package com.uc.vmlite.ui.ugc.status.facebook;

import android.content.Context;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.ugc.status.StatusTracker;
import com.uc.vmlite.ui.ugc.status.instagram.InsStatusView;

/**
 * The Facebook tab of the status banner: the preview strip and entry buttons of the Instagram
 * tab, where each click, while clicks are enabled, opens FbStatusActivity.
 */
public class FbStatusView extends InsStatusView {

    public FbStatusView(Context context) {
        super(context);
    }

    @Override
    protected void onItemClick(View view, int position) {
        open("1", "fb_videos");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llOpenStatus) {
            open("0", "open_fb");
        } else {
            open("1", "videos");
        }
    }

    private void open(String isBlank, String itemType) {
        if (enabled) {
            StatusTracker.trackItemClick("facebook", isBlank, itemType);
            NavigationUtils.openFbStatus();
        }
    }
}
