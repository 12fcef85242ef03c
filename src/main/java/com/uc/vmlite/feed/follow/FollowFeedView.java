/*
 * Marks a list view as receiving feed-list callbacks for items of type T.
 */
package com.uc.vmlite.feed.follow;

import com.uc.elverix.api.feed.FeedListCallback;

public interface FollowFeedView<T> extends FeedListCallback<T> {

}
