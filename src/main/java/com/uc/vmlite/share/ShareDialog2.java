/*
 * Transparent dialog, pinned to the top of the window, that shows a small poster of the video
 * above a four-column grid of the share items built by ShareManager. Calling show starts a
 * five-second timer that dismisses the dialog. The first touch anywhere in the root layout cancels
 * that timer and removes the touch listener, so a single touch keeps the dialog open until it is
 * closed some other way. Click handling passes straight through to the adapter, so
 * setOnItemClickListener must be called after construction and before the grid binds its rows.
 */
package com.uc.vmlite.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.uc.base.image.ImageBinder;
import com.uc.base.image.ImageUrlBuilder;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.DispatchTouchRelativeLayout;

import java.util.List;

public class ShareDialog2 extends Dialog {
    private Context context;
    private RecyclerView recyclerView;

    private List<ShareItem> shareItems;
    private ShareAdapter shareAdapter;
    /**
     * Created on the thread that builds the dialog. Clearing it with a null token removes every
     * pending callback, and here that is only the auto-dismiss.
     */
    private Handler handler = new Handler();
    private DispatchTouchRelativeLayout touchLayout;

    public ShareDialog2(Context context, ShareConfig shareConfig) {
        super(context, R.style.DialogTransparent);
        this.context = context;
        setContentView(R.layout.ugc_upload_share_dialog);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview1);
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 4));
        shareItems = loadShareItems(shareConfig);
        setupAdapter();
        recyclerView.setAdapter(shareAdapter);
        ImageView posterView=findViewById(R.id.ivPoster);
        ImageBinder.loadResId(posterView, DensityUtils.dpToPx(4.0f),
                ImageUrlBuilder.resizeItemUrl(shareConfig.getUgcVideo(),DensityUtils.dpToPx(48.0f)), R.drawable.image_default_video);
        touchLayout=findViewById(R.id.root);
        touchLayout.setDispatchTouchListener(this::onDispatchTouch);
        setCancelable(true);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Optional width in pixels from AppConfig. When it is missing or blank, the window keeps
        // the width from its style. A non-numeric value throws inside the try, so construction
        // still finishes.
        final String adaptWidth = AppConfig.getConfig("screen_width");
        if (null != adaptWidth && !adaptWidth.equals("")) {
            try {
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.width = Integer.valueOf(adaptWidth);
                window.setAttributes(attr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        window.setGravity(Gravity.TOP);

        window.setWindowAnimations(R.style.DialogTopAnim);
    }

    private void onDispatchTouch(MotionEvent ev) {
        handler.removeCallbacksAndMessages(null);
        // Removing the listener makes the timer cancel happen once; later touches don't reach the
        // handler.
        touchLayout.setDispatchTouchListener(null);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }

        // The timer is posted even if super.show threw; dismiss swallows its own failures, so the
        // delayed call is harmless either way.
        handler.postDelayed(this::dismissDialog, 5000);
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    private List<ShareItem> loadShareItems(ShareConfig shareConfig) {
        return ShareManager.getInstance().getShareItems(context, shareConfig.getShareFrom(), shareConfig.getUgcVideo());
    }

    private void setupAdapter() {
        shareAdapter = new ShareAdapter(context, shareItems);
        recyclerView.setAdapter(shareAdapter);
    }

    public void setOnItemClickListener(ShareAdapter.OnItemClickListener listener) {
        shareAdapter.setOnItemClickListener(listener);
    }
}
