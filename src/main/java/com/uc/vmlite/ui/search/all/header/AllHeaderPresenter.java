/*
 * Drives the search header. It owns an AllHeaderLayout, acts as that layout's listener, and shows
 * or hides the header for each data list it receives. It reports the visible tags 50 ms after
 * start or resume. A tap on a row tracks the click and opens the hashtag page, and a tap on the
 * more row posts a SearchEvent on the default EventBus.
 */
package com.uc.vmlite.ui.search.all.header;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.uc.base.net.model.SearchHashTag;
import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.entity.event.SearchEvent;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.search.SearchTracker;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.elverix.base.app.AppContext;

import java.util.List;

public class AllHeaderPresenter extends LifecyclePresenter implements AllHeaderListener
{
    private AllHeaderLayout layout;

    public AllHeaderPresenter(Context context)
    {
        layout = new AllHeaderLayout(context, this);
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState)
    {
    }

    public void showData(List<SearchHashTag> data){
        // A list for which StringUtils.isEmpty is true hides the whole header instead of showing
        // an empty one.
        if (!StringUtils.isEmpty(data)){
            ViewUtils.setVisibility(layout.getView(), View.VISIBLE);

            layout.setData(data);
        }else{
            ViewUtils.setVisibility(layout.getView(), View.GONE);
        }
    }

    @Override
    public void onStartImpl()
    {
        // The 50 ms delay gives the list time to attach its rows, because reportExposure only sees
        // rows that are already attached.
        if (layout != null){
            // report exposure after a short delay
            AppContext.postDelayed(()->exposeOnShow(), 50);
        }
    }

    private void exposeOnShow()
    {
        layout.reportExposure();
    }

    @Override
    public void onStopImpl()
    {

    }

    @Override
    public void onDestroyImpl()
    {

    }

    public View getView()
    {
        return layout.getView();
    }

    @Override
    public void onItemClick(int position, SearchHashTag data)
    {
        // Tags without an id are ignored. The id fills both id arguments of openHashtag.
        if (data != null && !StringUtils.isEmpty(data.getId())){
            String id = data.getId();
            SearchTracker.trackItemClick("all", id, "");
            NavigationUtils.openHashtag("UGCVideoDiscover", id, id, "search");
        }
    }

    @Override
    public void onMoreClick()
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new SearchEvent());
    }

    public void exposeOnResume() {
        if (layout != null){
            // report exposure after a short delay
            AppContext.postDelayed(()->exposeAfterDelay(), 50);
        }
    }

    private void exposeAfterDelay()
    {
        layout.reportExposure();
    }
}
