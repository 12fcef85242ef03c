package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

/**
 * Presenter for the status list screen. Its loader source is not "whatsapp_status", so start()
 * skips the cache sync and loads at once.
 */
public class WaStatusListController extends LifecyclePresenter implements StatusListListener, StatusItemCallback {
    private WAStatusListView statusListView;
    private StatusFileLoader statusLoader;
    private String referrer;

    public WaStatusListController(Context context) {
        readReferrer(context);
        statusListView = new WAStatusListView(context);
        statusLoader = new StatusFileLoader("whatsapp_status_list");
        statusLoader.setListener(this);
        statusListView.setCallback(this);
    }

    /**
     * Goes through onStatusDenied, which only schedules a load. The loader drops the request if it
     * is not yet marked loaded.
     */
    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        onStatusDenied();
    }

    /**
     * The context must be an Activity. The "refer" extra is read and reported. A missing intent or
     * missing extras leave referrer null and report nothing.
     */
    private void readReferrer(Context context) {
        Intent intent = ((Activity) context).getIntent();
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        referrer = extras.getString("refer");
        WhatsAppStatusStats.reportReferrer(referrer);
    }

    /**
     * Opening the screen clears the unread count.
     */
    @Override
    protected void onStartImpl() {
        StatusUnreadCounter.getInstance().resetCount();
    }

    @Override
    protected void onStopImpl() {

    }

    /**
     * Unregisters the loader from the shared directory observer.
     */
    @Override
    protected void onDestroyImpl() {
        statusLoader.release();
    }

    @Override
    public void onStatusListLoaded(List<UGCVideo> list) {
        statusListView.setItems(list);
    }

    @Override
    public void onStatusDenied() {
        statusLoader.scheduleLoad();
    }

    @Override
    public void onStatusGranted() {

    }
}
