/*
 * Full-screen panel drawn over other apps that lists up to three recent status videos in a
 * horizontal strip, with buttons for settings, more content, or opening the app. FloatBallManager
 * creates it and fills it through setItems, which filters the list and flags files newer than the
 * last panel open. Each action except opening the app sends an intent to EntranceActivity with a
 * numeric notice type and then removes the panel from the window.
 */
package com.uc.vmlite.floatball;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FloatBallMoreView extends FrameLayout implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView moreView;
    private ImageView settingView;
    private Context context;
    private View emptyView;
    private TextView openAppView;
    private TextView textView;
    private FloatBallStatusAdapter adapter;
    /**
     * This is the same list object the adapter was given, so setItems must change it in place and
     * never reassign it.
     */
    private List<UGCVideo> items = new ArrayList<>();

    public FloatBallMoreView(Context context) {
        super(context);
        initView(context);
    }

    public FloatBallMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatBallMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_floatball_more, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview1);
        moreView =(ImageView)findViewById(R.id.ivMore);
        moreView.setOnClickListener(this);
        settingView = (ImageView)findViewById(R.id.ivSetting);
        settingView.setOnClickListener(this);
        emptyView = findViewById(R.id.llEmpty);
        textView = (TextView)findViewById(R.id.tvText);
        openAppView = (TextView)findViewById(R.id.tvOpenApp);
        openAppView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FloatBallStatusAdapter(context, items);
        // position indexes items, which the adapter shares.
        adapter.setOnItemClickListener(new FloatBallStatusAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sendNotice(4, items.get(position));
                OverlayPermissionHelper.removeView(FloatBallMoreView.this);
                FloatBallTracker.trackPanelVideo();
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Null or empty input switches to the empty layout and leaves the old items untouched.
     */
    public void setItems(List<UGCVideo> videos) {
        if (videos == null || videos.isEmpty()) {
            setLayout(true);
            return;
        }
        setLayout(false);
        long last = AppConfig.getConfigLong("float_ball_lasttime");
        List<UGCVideo> newItems = new ArrayList<>();
        // Only the first three indices are considered. An entry among them that is null or whose
        // file is missing is dropped, not replaced: if item 1's file is gone, the strip shows
        // items 0 and 2.
        for (int i = 0; i < videos.size(); i++) {
            if (i < 3 && (videos.get(i) != null && FileUtils2.pathExists(videos.get(i).getUrl()))){
                long t = new File(videos.get(i).getUrl()).lastModified();
                // This marks the caller's video object itself; FloatBallWaStatusItemView clears
                // the mark after showing the badge once.
                if (t > last) {
                    videos.get(i).setDownloaded(true);
                }
                newItems.add(videos.get(i));
            }
        }
        items.clear();
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    private void setLayout(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
            moreView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
            moreView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSetting:
                sendNotice(2, null);
                OverlayPermissionHelper.removeView(this);
                FloatBallTracker.trackPanelSetting();
                break;
            case R.id.ivMore:
                sendNotice(3, null);
                OverlayPermissionHelper.removeView(this);
                FloatBallTracker.trackPanelMore();
                break;
            case R.id.tvOpenApp:
                // Opening the app leaves the panel in place.
                NavigationUtils.openLaunchApp(context);
                FloatBallTracker.trackPanelOpen();
                break;
            default:
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because Android demands it when an activity is started
     * from a non-Activity context such as this overlay's. Types used here are 2 for settings, 3
     * for more and 4 for a video, which travels as an extra.
     */
    private void sendNotice(int msgType, UGCVideo info) {
        Intent i = new Intent(context, EntranceActivity.class);
        i.setAction("com.uc.vmlite.notice.action.INVOKE");
        i.putExtra("notice_type", msgType);
        if(info != null) {
            i.putExtra("msg_video_info", info);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
