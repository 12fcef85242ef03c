/*
 * Listener for feed changes: a new page of results, or one video in the feed changing.
 */
package com.uc.vmlite.ui.ugc;

public interface UGCFeedCallback {

    void onFeedUpdated(UGCVideoFeed feed, int type, int offset);

    void onFeedVideoChanged(UGCVideoFeed feed, int type, UGCVideo oldInst, int oldLiked, int newLiked, int position);
}
