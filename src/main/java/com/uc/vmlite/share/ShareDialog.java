/*
 * Bottom-anchored dialog that shows share targets in a four-column grid. ShareManager chooses the
 * items from the config's shareFrom and video. Callers attach the item-click and cancel listeners
 * after the dialog is constructed.
 */
package com.uc.vmlite.share;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.List;

public class ShareDialog extends Dialog {
    private ShareAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private List<ShareItem> items;
    private View.OnClickListener cancelListener;

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public ShareDialog(Context context, ShareConfig shareConfig) {
        super(context, R.style.DialogTransparent);
        this.context = context;
        setContentView(R.layout.ugc_share_dialog);
        recyclerView = findViewById(R.id.recyclerview1);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));

        View view = findViewById(R.id.shareCancle);
        items = loadShareItems(shareConfig);
        setupAdapter();
        // Four items or fewer fit in one row, so the grid is fixed at 80dp high; the cast requires
        // the grid's parent to be a LinearLayout.
        if (items.size() <= 4) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.height = DeviceUtils.dpToPx(80, context);
            recyclerView.setLayoutParams(layoutParams);
        }
        setCancelable(true);
        Window window = getWindow();
        // With no window, the method stops here, so bottom gravity, the animation and the cancel
        // click handler are never set.
        if (window == null) {
            return;
        }
        // The "screen_width" config is read as a pixel width; for example "720" sets the width to
        // 720, while a non-numeric value is printed and the default width is kept.
        String widthCfg = AppConfig.getConfig("screen_width");
        if (widthCfg != null && !widthCfg.equals("")) {
            try {
                int width = Integer.valueOf(widthCfg);
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.width = width;
                window.setAttributes(attr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnim);
        view.setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View view) {
        // setCancelListener must have been called before the cancel view is tapped.
        cancelListener.onClick(view);
    }

    private List<ShareItem> loadShareItems(ShareConfig shareConfig) {
        ShareManager shareManager = ShareManager.getInstance();
        return shareManager.getShareItems(context, shareConfig.getShareFrom(), shareConfig.getUgcVideo());
    }

    private void setupAdapter() {
        adapter = new ShareAdapter(context, items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter is created in the constructor, so this can be called at any time after
     * construction.
     */
    public void setItemClickListener(ShareAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }
}
