/*
 * Marks the first video in the adapter as downloaded and redraws the list, but only when sharing
 * is enabled and the logged-in user uploaded that video. The adapter must be set before run; null
 * or empty data does nothing.
 */
package com.uc.vmlite.ui.ugc;

import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.share.ShareHelper;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

import java.util.List;

final class DownloadedStateRefresher implements Runnable {

    BaseRecyclerAdapter adapter;

    @Override
    public void run() {
        List<UGCVideo> data = adapter.getData();
        if (!ShareHelper.sShareEnabled || data == null || data.isEmpty()) {
            return;
        }

        if (LoginHelper.isLoggedIn() && LoginHelper.getUid().equals(data.get(0).getUploaderUid())) {
            data.get(0).setDownloaded(true);
            adapter.notifyDataSetChanged();
        }
    }
}
