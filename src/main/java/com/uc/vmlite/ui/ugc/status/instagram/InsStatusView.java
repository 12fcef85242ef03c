/*
 * A presenter feeds preview items through setItems, which switches between the cover strip and an
 * empty view. The covers and both buttons all open the same screen and differ only in what they
 * track and log. disableClicks switches every entry off.
 */
package com.uc.vmlite.ui.ugc.status.instagram;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.StatusManager;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.StatusTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of preview covers with two entry buttons. While clicks are enabled, every click
 * logs, notifies StatusManager and opens InsStatusActivity.
 */
public class InsStatusView extends FrameLayout implements View.OnClickListener {

    private Context context;

    private RecyclerView recyclerView;

    private StatusAdapter adapter;

    /**
     * StatusAdapter holds this same list object, so setItems changes it in place and then notifies
     * the adapter instead of replacing it.
     */
    private List<UGCVideo> items = new ArrayList<UGCVideo>();

    private View openStatusButton;

    private View openStatusListButton;

    private View emptyView;

    private View contentView;

    /**
     * Cleared by disableClicks when StatusPresenter learns the loader could not build its WebView;
     * nothing in this class sets it back.
     */
    protected boolean enabled = true;

    public InsStatusView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_insstatus, this);
        emptyView = findViewById(R.id.rlTop);
        contentView = findViewById(R.id.frameLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview1);
        adapter = new StatusAdapter(this.context, items);
        // The position is passed on but onItemClick ignores it, so every cover opens the same
        // screen.
        adapter.setItemClickListener((view, position) -> onItemClick(view, position));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        openStatusButton = findViewById(R.id.llOpenStatus);
        openStatusButton.setOnClickListener(this);
        openStatusListButton = findViewById(R.id.llOpenStatusList);
        openStatusListButton.setOnClickListener(this);
    }

    protected void onItemClick(View view, int position) {
        if (this.enabled) {
            StatusTracker.trackItemClick("instagram", "1", "wa_videos");
            StatusStats.logWaVideos();
            StatusManager.onStatusClicked();
            NavigationUtils.openInsStatus();
        }
    }

    /**
     * Null or empty input only shows the empty view and leaves the old items in the list.
     * Otherwise the list is refilled with a copy; StatusLoader sends its growing list each time,
     * so every call copies all items so far.
     */
    public void setItems(List<UGCVideo> items) {
        if (items == null || items.isEmpty()) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            this.items.clear();
            this.items.addAll(items);
            adapter.notifyDataSetChanged();
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void disableClicks() {
        this.enabled = false;
    }

    @Override
    public void onClick(View view) {
        // Both buttons navigate the same way; they differ only in the tracked labels and the
        // StatusStats event.
        switch (view.getId()) {
            case R.id.llOpenStatus:
                if (this.enabled) {
                    StatusTracker.trackItemClick("instagram", "0", "open_wa");
                    StatusManager.onStatusClicked();
                    NavigationUtils.openInsStatus();
                    StatusStats.logOpenWa();
                }
                break;
            case R.id.llOpenStatusList:
                if (this.enabled) {
                    StatusManager.onStatusClicked();
                    NavigationUtils.openInsStatus();
                    StatusTracker.trackItemClick("instagram", "1", "videos");
                    StatusStats.logVideosOpened();
                }
                break;
            default:
                break;
        }
    }
}
