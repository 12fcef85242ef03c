/*
 * Receives the result of a list load: a failure, a refreshed page, or a further page.
 */
package com.uc.elverix.api.feed;

import com.uc.base.presenter.PresenterHolder;

import java.util.List;

public interface FeedListCallback<T> extends PresenterHolder {

    void onLoadError(Exception err);

    void onRefreshSuccess(List<T> data);

    void onLoadMoreSuccess(List<T> data);
}
