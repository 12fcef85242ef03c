/*
 * Defines the two sides of a channel feed screen. The view takes feed results plus single-item
 * inserts and removals, and the presenter starts loads and returns an int status.
 */
package com.uc.vmlite.ui.ugc.channel;

import com.uc.base.presenter.PresenterCallbacks;
import com.uc.elverix.api.feed.FeedListCallback;
import com.uc.vmlite.ui.ugc.UGCVideo;

public interface ChannelContract {

    interface View2 extends FeedListCallback<UGCVideo> {

        void removeItem(UGCVideo ugcVideo);

        void insertItemAt(UGCVideo ugcVideo, int index);

        void onVisibilityChanged(boolean isFront);

        String getTabId();
    }

    interface Presenter extends PresenterCallbacks {

        int loadFeed(int loadType, String entry);

        int loadMore();
    }
}
