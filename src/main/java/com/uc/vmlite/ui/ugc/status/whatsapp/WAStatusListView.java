/*
 * Full-screen list of status videos with a switch for the floating ball. Constructing it makes the
 * view the activity's content, inflates the layout, wires the back button, pull-to-refresh,
 * adapter and switch, and registers with EventBus. It shows the refresh spinner until setItems
 * delivers data. setItems copies the videos into the adapter's list and stores them in FeedCache
 * under getScene(), the same name passed to ListDataSource when a tap opens the detail page. While
 * that page pages, this list follows through onPageChanged and VideoPositionEvent.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.entity.event.VideoPositionEvent;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.floatball.FloatBallHelper;
import com.uc.vmlite.floatball.FloatBallTracker;
import com.uc.vmlite.floatball.FloatService;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.ListDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.widgets.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WAStatusListView extends FrameLayout implements View.OnClickListener,PageChangeListener {
    private RecyclerView recyclerView;
    private WaStatusListAdapter adapter;
    private StatusItemCallback callback;

    /**
     * Passed to the adapter at construction and only ever cleared and refilled, never reassigned.
     */
    private  List<UGCVideo> items = new  ArrayList<>();
    private PullRefreshLayout refreshLayout;
    private TextView titleView;
    private TextView floatBallText;
    private ImageView switcherView;
    private View floatBallSetting;

    public WAStatusListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Requires an Activity context, because the view installs itself as that activity's content
     * view before inflating.
     */
    private void init(Context context) {

        ((Activity)context).setContentView(this);

        // Attaching to this FrameLayout adds the inflated children directly under it.
        LayoutInflater.from(context).inflate(R.layout.activity_wastatus_list, this, true);

        findViewById(R.id.iv_author_cover).setVisibility(GONE);
        findViewById(R.id.header_share_img).setVisibility(GONE);

        findViewById(R.id.back_img).setOnClickListener(this);

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(BaseApplication.getAppContext().getString(R.string.whatsapp_status_list_title));

        refreshLayout = findViewById(R.id.pf_Layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override
                                               public void onRefresh() {
                                                    if (callback != null) {
                                                        callback.onStatusDenied();
                                                    }
                                               }
       });

        recyclerView = findViewById(R.id.recyclerView1);
        adapter = new WaStatusListAdapter(context, items);

        adapter.setOnItemClickListener(new WaStatusListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                WhatsAppStatusStats.reportAction23();
                openDetail(position);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Paired with the unregister in onDetachedFromWindow, so events stop once the view leaves
        // the window.
        EventBus.getDefault().register(this);
        // The spinner stays on until setItems turns it off.
        refreshLayout.setRefreshing(true);

        switcherView = findViewById(R.id.ivSwitcher);
        switcherView.setOnClickListener(this);
        floatBallText = findViewById(R.id.tvFloatBall);
        floatBallSetting = findViewById(R.id.flFloatBallSetting);

        // On KitKat or lower the float-ball setting is hidden and the switch is never refreshed.
        if (!FloatBallHelper.isKitKatOrLower()) {
            refreshFloatBallState();
        } else {
            floatBallSetting.setVisibility(GONE);
        }
    }

    /**
     * Stores the same videos in FeedCache under getScene() so the detail page can read them; a
     * null list throws at addAll.
     */
    public void setItems(List<UGCVideo> items) {
        this.items.clear();
        this.items.addAll(items);

        FeedCache.getInstance()
                .setItems(getScene(), items);

        adapter.notifyDataSetChanged();

        refreshLayout.setRefreshing(false);
    }

    public void setCallback(StatusItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                ((Activity)getContext()).finish();
                break;
            case R.id.ivSwitcher:
                // The stored flag defaults to true. When it is on, the tap only opens a
                // confirmation dialog, and turning it off happens there. When it is off, the tap
                // turns it on at once, schedules the ball to appear after 2000 ms and refreshes
                // the switch.
                if (AppConfig.getConfigBool("float_ball_enable", true)) {
                    showFloatBallOffDialog();
                } else {
                    AppConfig.setConfigBool("float_ball_enable",true);
                    FloatBallHelper.scheduleShow(getContext(),2000);
                    refreshFloatBallState();
                    FloatBallTracker.trackSettingOn();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPositionEventMainThread(VideoPositionEvent event) {
        // Only events tagged with this view's scene move the list; events from other lists are
        // ignored.
        if (event != null && getScene().equals(event.getScene())) {
            // The cast holds because init installs a LinearLayoutManager.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            linearLayoutManager.scrollToPositionWithOffset(event.getPosition(), 0);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void showFloatBallOffDialog() {
        new DialogHelper(getContext())
                .showActionDialog(BaseApplication.getAppContext()
                                .getString(R.string.flaotball_off_msg),
                        getResources().getString(R.string.g_confirm),
                        getResources().getString(R.string.g_cancel), new DialogHelper.DialogResultListener() {
                            @Override
                            public void onRightClick() {
                                // Only the confirm button changes anything: it clears the flag,
                                // refreshes the switch and stops the float service. Cancel and
                                // dismiss leave everything as it was.
                                AppConfig.setConfigBool("float_ball_enable", false);
                                refreshFloatBallState();
                                FloatService.stop(getContext());
                                FloatBallTracker.trackSettingOff();
                            }

                            @Override
                            public void onLeftClick() {

                            }

                            @Override
                            public void onDismissed(boolean choice) {

                            }
                        });
        // The dialog is tracked when it opens, whatever the user then picks.
        FloatBallTracker.trackSettingDialog();
    }

    private void refreshFloatBallState() {
        // The switch shows what FloatBallHelper reports, not the config key read directly in
        // onClick.
        boolean enabled = FloatBallHelper.isFloatBallEnabled();
        switcherView.setImageResource(enabled ? R.drawable.switcher_on : R.drawable.floatball_turn_off);
        if (enabled) {
            floatBallText.setText(BaseApplication.getAppContext()
                    .getString(R.string.flaotball_off));
        } else {
            floatBallText.setText(BaseApplication.getAppContext()
                    .getString(R.string.flaotball_on));
        }
    }

    private void openDetail(int position) {
        // The detail page gets the scene name and the start position, and this view passes itself
        // as page listener so paging there scrolls this list.
        ListDataSource dataSource = new ListDataSource(getScene(), position);
        RouteParams params = RouteParams.create()
                .put("data_source", dataSource)
                .put("page_listener", this);
        Router.findRoute("/VideoDetail")
                .withParams(params)
                .withString("refer", getScene())
                .build()
                .navigate();
    }

    @Override
    public void onPageChanged(int fromPosition, int toPosition) {
        // A plain scrollToPosition only brings the item into view, unlike the offset-0 scroll for
        // VideoPositionEvent, which puts it at the top.
        recyclerView.getLayoutManager()
                .scrollToPosition(toPosition);
    }

    private String getScene() {
        // This one name serves as the FeedCache key, the ListDataSource scene, the refer string
        // and the event filter, so changing it changes all four together.
        return "whatsapp_status_list";
    }
}
