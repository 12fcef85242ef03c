package com.uc.base.push.trumpet;

import android.content.Context;
import android.util.Log;

import com.uc.base.push.bean.TrumpetPushData;
import com.uc.vmlite.common.AppConfig;

import java.util.List;

/**
 * Links the flow: a push triggers a request and a show check; a show check reads the cache through
 * the loader, the cached item goes to ShowStrategy, and a shown item returns to the loader.
 */
public class TrumpetPresenter implements TrumpetLoader.TrumpetCallback,
        RequestStrategy.RequestCallback, ShowStrategy.ShowCallback {

    private Context context;

    private TrumpetLoader loader;
    private ShowStrategy showStrategy;

    public TrumpetPresenter(Context context) {
        this.context = context;
        this.loader = new TrumpetLoader(this);
        showStrategy = new ShowStrategy(this.context, this);
    }

    /**
     * triggerEvent becomes the request trigger; only "gcm_on_message" and
     * "main_activity_on_create" bypass the recent-request window.
     */
    public void onPushArrived(String triggerEvent) {
        //Pull data request on push arrival
        loader.requestTrumpet(triggerEvent);

        //Check the display opportunity when the push comes
        showStrategy.onScreenOn();
    }

    @Override
    public void onRequestResult(String event, List<TrumpetPushData> dataList) {
        //The request returns the push data, and the data processing process begins
        loader.deliverResult(event, dataList);
    }

    @Override
    public void onRequestError(String event, Exception e) {
    }

    @Override
    public void onShowCheck() {
        //Trigger data processing from cache
        loader.scheduleCheck();
    }

    @Override
    public void onShowTrumpet(TrumpetPushData data) {
        //Data processing completed, start displaying data
        if(AppConfig.debugMode) {
            Log.d("TrumpetPresenter", "show msg id " + data.getId());
        }
        loader.handleTrumpet(data);
    }

    @Override
    public void onTrumpetData(TrumpetPushData data) {
        //After extracting the cache data, waiting for the screen to show the opportunity
        showStrategy.onPushData(data);
    }
}
