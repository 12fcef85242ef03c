package com.uc.vmlite.ui.ugc.videodetail.content;

import android.content.Context;
import android.os.Bundle;

import com.uc.base.presenter.PresenterBase;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;
import com.uc.vmlite.ui.ugc.videodetail.content.view.InteractionViewProvider;

import java.util.Map;

/**
 * Base of the detail page's content parts: each has a view, follows the page's lifecycle and
 * passes the events it does not handle on to its listener.
 */
public abstract class BaseVideoContent extends PresenterBase implements InteractionViewProvider, ContentEventListener {
    protected Context context;
    private ContentEventListener listener;

    public BaseVideoContent(Context context) {
        this.context = context;
    }

    public void setListener(ContentEventListener listener) {
        this.listener = listener;
    }

    public ContentEventListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onEvent(int id, Map<String, Object> params) {
        if (listener != null) {
            listener.onEvent(id, params);
        }
    }

    // The lifecycle hooks do nothing unless a part needs them.
    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
    }

    @Override
    protected void onStartImpl() {
    }

    @Override
    protected void onStopImpl() {
    }

    @Override
    protected void onDestroyImpl() {
    }
}
