/*
 * Connects StatusLoader to InsStatusView: loader results go straight to setItems, and a WebView
 * failure disables the view's clicks. Loads start from checkStatusLoad or when a login-changed
 * event arrives. EventBus registration lasts from onCreateImpl to onDestroyImpl, which also
 * releases the loader.
 */
package com.uc.vmlite.ui.ugc.status.instagram;

import android.content.Context;
import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.entity.event.InsStatusLoginChangedEvent;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatusPresenter extends LifecyclePresenter implements StatusListener {

    private Context context;

    private InsStatusView view;

    private StatusLoader loader;

    public StatusPresenter(Context context, InsStatusView view) {
        // The default loader fetches the Instagram home page.
        this(context, view, new StatusLoader(context, "https://www.instagram.com/"));
    }

    /**
     * For another site's status page: the loader fetches that site's home page.
     */
    protected StatusPresenter(Context context, InsStatusView view, StatusLoader loader) {
        this.context = context;
        this.view = view;
        this.loader = loader;
        // The presenter becomes the loader's listener before any load can start.
        this.loader.setListener(this);
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN delivery runs the reload on the main thread; a login change inside InsStatusActivity
     * triggers a fresh preview load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsStatusLoginChangedEvent(InsStatusLoginChangedEvent event) {
        if (event != null) {
            this.loader.load();
        }
    }

    @Override
    protected void onStartImpl() {

    }

    @Override
    protected void onStopImpl() {

    }

    @Override
    protected void onDestroyImpl() {
        // Unregistering first stops a later login event from calling load, which would build a new
        // WebView after release.
        EventBus.getDefault().unregister(this);
        this.loader.release();
    }

    public InsStatusView getView() {
        return this.view;
    }

    @Override
    public void onItemsLoaded(List<UGCVideo> items) {
        this.view.setItems(items);
    }

    @Override
    public void onClosed() {
        this.view.disableClicks();
    }

    public void checkStatusLoad() {
        this.loader.load();
    }
}
