/*
 * Horizontal strip of WhatsApp status items, with an empty state that offers to open WhatsApp.
 * setItems fills the list the adapter reads and switches between the strip and the empty-state
 * views. Tapping an item opens the video detail route with a ListDataSource for this scene and
 * registers this view as the page listener, so paging in the detail scrolls the strip to match.
 * The open button checks storage permission before notifying StatusItemCallback, and showGuide
 * places a one-time download hint over the activity's content view.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.guide.GuideBackgroud;
import com.uc.vmlite.manager.guide.UgcGuide;
import com.uc.vmlite.permission.PermissionUtils;
import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.StatusTracker;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.ListDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class WaStatusView extends FrameLayout implements View.OnClickListener, PageChangeListener {

    private FrameLayout container;
    private RecyclerView recyclerView;
    /**
     * Passed to the adapter at construction; setItems refills this same instance rather than
     * replacing it.
     */
    private List<UGCVideo> items = new ArrayList<>();
    private WaStatusAdapter adapter;
    private View topView;
    private TextView emptyText;
    private View openStatusView;
    private Context context;
    private UgcGuide guide;
    private StatusItemCallback callback;

    public WaStatusView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_wastatus, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview1);
        adapter = new WaStatusAdapter(this.context, items);
        adapter.setOnItemClickListener((clickView, position) -> onItemClick(clickView, position));
        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    WhatsAppStatusStats.reportListScrollIdle();
                }
            }
        });
        topView = findViewById(R.id.rlTop);

        recyclerView.setAdapter(adapter);
        container = (FrameLayout) findViewById(R.id.frameLayout);
        emptyText = (TextView) findViewById(R.id.tvText);
        openStatusView = findViewById(R.id.llOpenStatus);
        openStatusView.setOnClickListener(v -> onOpenStatusClick(v));
        findViewById(R.id.llOpenStatusList).setOnClickListener(this);
    }

    private void onItemClick(View itemView, int position) {
        // Dismissed before navigating so the hint is not left over the strip.
        dismissGuide();
        openVideoDetail(position);
        WhatsAppStatusStats.reportAction5();
        StatusTracker.trackItemClick("whatsapp", "1", "wa_videos");
    }

    private void onOpenStatusClick(View v) {
        WhatsAppStatusStats.reportAction3();
        StatusTracker.trackItemClick("whatsapp", "0", "open_wa");
        // If permission is already held, the callback runs and WhatsApp opens. If permission is
        // granted through the request, only the callback runs and WhatsApp is not opened.
        if (PermissionUtils.hasStoragePermission()) {
            if (callback != null) {
                callback.onStatusGranted();
            }
            WhatsAppHelper.openWhatsApp();
        } else {
            // The cast requires this view to have been created with an Activity context.
            com.uc.vmlite.permission.component.core.PermissionUtils.requestWithSettingsFallback((Activity) context, new ComponentCallback() {
                @Override
                public void onGranted() {
                    if (callback != null) {
                        callback.onStatusGranted();
                    }
                }
            });
        }
    }

    public void showGuide() {
        // Nothing is shown unless the guide is still needed, there is at least one item and the
        // view is on screen. The guide is marked as shown before it is built, so it does not
        // appear again.
        if (!WhatsAppHelper.isDownloadGuideNeeded() || items.isEmpty()) {
            return;
        }
        if (!isShown()) {
            return;
        }
        WhatsAppHelper.markDownloadGuideShown();
        guide = new UgcGuide(this.context);
        guide.setText(R.string.whatsapp_status_guide_download);
        guide.setArrow(GuideBackgroud.ArrowPos.TOP,
                GuideBackgroud.ArrowAlign.CENTER, DensityUtils.dip2px(getContext(), 16));
        guide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guide != null) {
                    guide.hide(true);
                }
            }
        });
        ((ViewGroup) ((Activity) this.context).getWindow().getDecorView()
                .findViewById(android.R.id.content)).addView(guide);
        // The hint goes 140dp from the left and 100dp below the container's top in window
        // coordinates. For example, a container at y 600px on a 2x-density screen puts it at y
        // 800px.
        int[] location = new int[2];
        container.getLocationInWindow(location);
        guide.setPosition(DeviceUtils.dpToPx(140, this.context), location[1] + DeviceUtils.dpToPx(100, this.context));
        guide.show();
    }

    public void dismissGuide() {
        // Hiding is skipped when the context is not an Activity or the activity is finishing.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (guide != null && guide.isShowing()) {
                guide.hide(true);
            }
        }
    }

    public void setCallback(StatusItemCallback callback) {
        this.callback = callback;
    }

    /**
     * items must be non-null. Its contents are copied, so later changes to the caller's list do
     * not show until setItems is called again.
     */
    public void setItems(List<UGCVideo> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
        // An empty list hides the strip and shows the open-WhatsApp prompt, the empty text and the
        // top bar; a non-empty list does the reverse.
        if (items.isEmpty()) {
            container.setVisibility(GONE);
            openStatusView.setVisibility(VISIBLE);
            emptyText.setVisibility(VISIBLE);
            topView.setVisibility(VISIBLE);
        } else {
            container.setVisibility(VISIBLE);
            emptyText.setVisibility(GONE);
            topView.setVisibility(GONE);
            openStatusView.setVisibility(GONE);
        }
        WhatsAppStatusStats.reportVideoCount(items.size());
    }

    @Override
    public void onClick(View v) {
        // Only the open-list view is registered with this listener.
        if (v.getId() == R.id.llOpenStatusList) {
            StatusTracker.trackItemClick("whatsapp", "1", "videos");
            NavigationUtils.openWaStatusList("whatsapp_status_main");
        }
    }

    private void openVideoDetail(int position) {
        // The data source carries the scene and the tapped position to the detail page.
        ListDataSource dataSource = new ListDataSource(getScene(), position);
        RouteParams params = RouteParams.create()
                .put("data_source", dataSource)
                .put("page_listener", this);
        Router.findRoute("/VideoDetail").withParams(params)
                .withString("refer", getScene())
                .build()
                .navigate();
    }

    @Override
    public void onPageChanged(int oldPosition, int newPosition) {
        // newPosition is used as the adapter position; oldPosition is ignored.
        recyclerView.getLayoutManager().scrollToPosition(newPosition);
    }

    /**
     * Used both as the data source scene and as the refer value of the detail route.
     */
    private String getScene() {
        return "whatsapp_status";
    }
}
