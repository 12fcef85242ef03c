/*
 * Declares the feed screen's contract: an empty presenter callback type, and a list view interface
 * that adds single-item insert and remove and a page-visible hook to FeedListCallback for UGCVideo
 * items.
 */
package com.uc.vmlite.feed;

import com.uc.base.presenter.PresenterCallbacks;
import com.uc.elverix.api.feed.FeedListCallback;
import com.uc.vmlite.ui.ugc.UGCVideo;

public interface FeedContract {
    interface FeedEventCallback extends PresenterCallbacks {

    }

    interface FeedListViewContract extends FeedListCallback<UGCVideo> {
        /**
         * 插入单个Item
         *
         * @param item
         */
        void insertItemAt(UGCVideo item, int position);

        void removeItem(UGCVideo item);

        void onPageVisible();
    }
}
