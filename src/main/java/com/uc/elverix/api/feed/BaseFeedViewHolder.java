/*
 * Gives a RecyclerView row a presenter-style lifecycle. The lifecycle methods are forwarded to an
 * internal PresenterBase, whose callbacks call the abstract hooks: create calls restoreState,
 * start calls onVisible, stop calls onHidden, and destroy calls onRelease. The resumed flag is set
 * before start is forwarded and cleared after stop, so isResumed returns true inside both
 * onVisible and onHidden.
 */
package com.uc.elverix.api.feed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc.base.presenter.PresenterBase;
import com.uc.base.presenter.PresenterCallbacks;

public abstract class BaseFeedViewHolder<T> extends RecyclerView.ViewHolder implements PresenterCallbacks {

    private PresenterBase lifecycle;
    private boolean resumed = false;

    public BaseFeedViewHolder(View itemView) {
        super(itemView);

        // Anonymous adapter; each Impl callback forwards to one abstract hook of this holder.
        lifecycle = new PresenterBase() {
            @Override
            protected void onCreateImpl(Bundle args) {
                BaseFeedViewHolder.this.restoreState(args);
            }

            @Override
            protected void onStartImpl() {
                BaseFeedViewHolder.this.onVisible();
            }

            @Override
            protected void onStopImpl() {
                BaseFeedViewHolder.this.onHidden();
            }

            @Override
            protected void onDestroyImpl() {
                BaseFeedViewHolder.this.onRelease();
            }
        };
    }

    @Override
    public final void onCreate(Bundle args) {
        lifecycle.onCreate(args);
    }

    @Override
    public final void onStart() {
        resumed = true;
        lifecycle.onStart();
    }

    @Override
    public final void onStop() {
        lifecycle.onStop();
        resumed = false;
    }

    @Override
    public final void onDestroy() {
        lifecycle.onDestroy();
    }

    public boolean isResumed() {
        return resumed;
    }

    public abstract void onHidden();

    public abstract void onRelease();

    public abstract void restoreState(Bundle data);

    public abstract void bindData(T data);

    public abstract void onVisible();
}
