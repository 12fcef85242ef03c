/*
 * Presenter lifecycle callbacks for the follow feed, with no added members.
 */
package com.uc.vmlite.feed.follow;

import com.uc.base.presenter.PresenterCallbacks;

public interface FollowPresenterContract extends PresenterCallbacks {

}
