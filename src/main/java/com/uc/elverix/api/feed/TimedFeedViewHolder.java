/*
 * Wraps binding so that the bind time is recorded only while the holder is not resumed, then hands
 * rendering to renderData; markShown records the show time and, if a stats listener is set, asks
 * it to refresh.
 */
package com.uc.elverix.api.feed;

import android.view.View;

import com.ucweb.elverix.feed.Refreshable;

public abstract class TimedFeedViewHolder<T> extends BaseFeedViewHolder<T> {

    private long lastShowTime;
    private long lastBindTime;
    private Refreshable statsListener;

    public TimedFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bindData(T data) {
        if (!isResumed()) {
            lastBindTime = System.currentTimeMillis();
        }

        renderData(data);
    }

    protected void markShown() {
        lastShowTime = System.currentTimeMillis();

        if (statsListener != null) {
            statsListener.refresh();
        }
    }

    public abstract void renderData(T data);
}
