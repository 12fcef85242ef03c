/*
 * Feed listener type that adds nothing to PresenterCallbacks.
 */
package com.uc.vmlite.ui.ugc.feed;

import com.uc.base.presenter.PresenterCallbacks;

public interface FeedBaseListener extends PresenterCallbacks {
}
