/*
 * Shows a draggable overlay ball whose cover previews the newest status video, and on tap a
 * full-screen panel listing recent ones; it also decides when to offer a guide dialog for enabling
 * the overlay. One shared instance listens to both the feed cache and a status file loader, and
 * both paths end in onMoreItemsLoaded, which keeps the latest list and refreshes the ball cover
 * and any open panel. The ballShown and moreShown flags mirror which views are currently added to
 * the window. A stored last-open time, written whenever the panel opens, decides whether the cover
 * shows a fresh preview or falls back to the launcher icon.
 */
package com.uc.vmlite.floatball;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.event.FloatPermissionCheckEvent;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.whatsapp.MediaThumbnailUtil;
import com.uc.vmlite.ui.ugc.status.whatsapp.StatusFileLoader;
import com.uc.vmlite.ui.ugc.status.whatsapp.StatusListListener;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.ImageLoaderManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class FloatBallManager implements FeedCache.FeedListener, MediaThumbnailUtil.ThumbnailCallback,
        StatusListListener{
    /**
     * Double-checked lazy singleton; volatile makes the fully built instance visible to threads
     * that read it without taking the lock.
     */
    private static volatile FloatBallManager instance = null;
    private FloatBallView ballView;
    private FloatBallMoreView moreView;
    private Dialog guideDialog;
    /**
     * These flags stop a view from being added twice or removed while not attached; hide clears
     * both, and the panel's own click and back handlers clear moreShown.
     */
    private boolean ballShown = false;
    private boolean moreShown = false;

    /**
     * Last list delivered by either source; each newly created panel receives it in showMorePanel.
     */
    private List<UGCVideo> feedItems;
    private StatusFileLoader feedWatcher;

    /**
     * Both listeners register under the same key that refreshCover uses to read FeedCache, so the
     * cover and the panel draw from the same feed.
     */
    private FloatBallManager() {
        FeedCache.getInstance().addListener("UGCVideoFloatBall", this);
        feedWatcher = new StatusFileLoader("UGCVideoFloatBall");
        feedWatcher.setListener(this);
    }

    public static FloatBallManager getInstance () {
        if (instance == null) {
            synchronized (FloatBallManager.class){
                if(instance == null) {
                    instance = new FloatBallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early while a ball is attached, so repeated calls never stack balls; otherwise a new
     * view is built each time.
     */
    public void show(final Context ctx) {
        if (ballShown) return;

        ballView = new FloatBallView(ctx);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = DeviceUtils.dpToPx(50, ctx);
        layoutParams.height = DeviceUtils.dpToPx(50, ctx);
        // Not focusable, so keys and input still reach the app underneath; no-limits lets the ball
        // sit flush against the screen edges.
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Window type by API level: 26 and above must use the overlay type, 24 and below use the
        // toast type, and API 25 alone falls to the system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // A saved coordinate of zero or more, written by FloatBallView after each drag, is reused;
        // otherwise the ball starts at the right edge and half the screen height, e.g. a 1080 px
        // wide screen at density 3 gives x = 1080 - 150 = 930.
        int x = AppConfig.getConfigInt("float_ball_x") >= 0 ?
                AppConfig.getConfigInt("float_ball_x") :
                (DeviceUtils.getScreenWidth(ctx) - DeviceUtils.dpToPx(50, ctx));
        int y = AppConfig.getConfigInt("float_ball_y") >= 0 ?
                AppConfig.getConfigInt("float_ball_y") :
                (DeviceUtils.getScreenHeight(ctx) / 2);
        layoutParams.x = x;
        layoutParams.y = y;
        OverlayPermissionHelper.addView(ballView, layoutParams);
        ballShown = true;
        // FloatBallView keeps this listener itself and calls it on a short press. The cover resets
        // to the launcher icon and the badge hides before the panel opens, because opening the
        // panel marks the current items as seen.
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ballView.getCoverImageView().setImageResource(R.drawable.ic_launcher);
                ballView.setNewIconVisibility(View.GONE);
                showMorePanel(ctx);
                FloatBallTracker.trackFloatBallClicked();
            }
        });

        // The cover comes from the cached feed at once, without waiting for a load callback.
        refreshCover();
        FloatBallTracker.trackFloatBallShown();
    }

    public void hide() {
        if (ballShown) {
            OverlayPermissionHelper.removeView(ballView);
        }
        if (moreShown) {
            OverlayPermissionHelper.removeView(moreView);
        }
        moreShown = false;
        ballShown = false;
    }

    /**
     * Uses the first cached item. A null or empty list shows the launcher icon; if the first item
     * is null or its file no longer exists, the method returns without touching the cover, which
     * keeps its previous image.
     */
    private void refreshCover() {
        List<UGCVideo> videos = FeedCache.getInstance().getItems("UGCVideoFloatBall");
        if (videos == null || videos.isEmpty()) {
            ballView.getCoverImageView().setImageResource(R.drawable.ic_launcher);
            return;
        }
        final UGCVideo item = videos.get(0);
        if (item != null && FileUtils2.pathExists(item.getUrl())) {
            long fileTime = new File(item.getUrl()).lastModified();
            // Written by showMorePanel when the panel opens; zero or less means it has never been
            // opened, so any file counts as unseen.
            long lastUpdateTime = AppConfig.getConfigLong("float_ball_lasttime");
            // 最新状态早已经看过了
            if ((lastUpdateTime > 0 && lastUpdateTime > fileTime)) {
                ballView.getCoverImageView().setImageResource(R.drawable.ic_launcher);
                return;
            }
            // A poster already on disk goes through the image loader, and the badge turns on only
            // once it has loaded; otherwise a thumbnail is generated from the video, and
            // onThumbnailLoaded or onThumbnailFailed completes the cover.
            if (FileUtils2.pathExists(item.getPoster())) {
                ballView.setBackgroundResource(R.drawable.floatball_bg);
                ImageLoaderManager.getInstance().displayImageWithListener(item.getPoster(), ballView.getCoverImageView(),
                        ImageLoaderManager.createDefaultOptions(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ballView.setNewIconVisibility(View.VISIBLE);
                            }
                });

            } else {
                MediaThumbnailUtil.createThumbnailAsync(item.getUrl(), item.getPoster(), 0, this);
            }
        }
    }

    /**
     * A fresh panel is built on each open. Unlike the ball, its window lacks the not-focusable
     * flag and is focusable in touch mode, which lets the back key reach the key listener below.
     */
    private void showMorePanel(final Context ctx) {
        moreView = new FloatBallMoreView(ctx);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        moreView.setFocusableInTouchMode(true);

        // Only a click that reaches the panel root, not one of its buttons or items, closes it
        // here.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverlayPermissionHelper.removeView(moreView);
                moreShown = false;
            }
        });
        moreView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back closes the panel and consumes the key; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    OverlayPermissionHelper.removeView(moreView);
                    moreShown = false;
                    return true;
                }
                return false;
            }
        });

        OverlayPermissionHelper.addView(moreView, layoutParams);
        moreShown = true;
        // setItems runs before the last-open time is updated, so it still flags files modified
        // since the previous open as new; afterwards refreshCover treats the current newest file
        // as seen.
        moreView.setItems(feedItems);
        AppConfig.setConfigLong("float_ball_lasttime", System.currentTimeMillis());
    }

    /**
     * Shows a bottom sheet asking the user to enable the ball. It appears only for a live
     * Activity, above KitKat, with the feature enabled, while canShowFloatBall is false and
     * outside the refusal cooldown.
     */
    public void showGuideDialog(final Activity context,final String refer) {
        if (context == null || context.isFinishing()) {
            return;
        }
        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }

        if (FloatBallHelper.isKitKatOrLower() || !FloatBallHelper.isFloatBallEnabled()
                || FloatBallHelper.canShowFloatBall()) {
            return;
        }

        if (!shouldShowGuide()) {
            return;
        }

        // Built once and reused; later calls only show it again.
        if (guideDialog == null) {
            guideDialog = new Dialog(context, R.style.DialogTransparent);
            guideDialog.setContentView(R.layout.layout_float_guide_open_dialog);
            guideDialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (guideDialog.isShowing()) {
                        guideDialog.dismiss();
                    }
                }
            });
            guideDialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (guideDialog.isShowing()) {
                        guideDialog.dismiss();
                    }

                    // Whatever subscribes to this event performs the actual permission check.
                    EventBus.getDefault().post(new FloatPermissionCheckEvent());

                    FloatBallTracker.trackGuideRefer(refer,"click_ok");
                }
            });
            // Runs on every dismissal, whether through either button or back, so each close
            // counts. Two closes in a row take the count from 0 to 1, then 1 to 2, which stores
            // the refusal time and resets the count; shouldShowGuide then blocks the guide for a
            // week.
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    int cancelTime = AppConfig.getConfigInt("float_ball_guide_oepn_cancel_time");
                    // A negative stored count is treated as zero.
                    cancelTime = cancelTime < 0 ? 0 : cancelTime;
                    cancelTime ++;
                    AppConfig.setConfigInt("float_ball_guide_oepn_cancel_time",cancelTime);

                    if (cancelTime >= 2){
                        AppConfig.setConfigLong("float_ball_guide_oepn_refuse_millisecond",System.currentTimeMillis());
                        AppConfig.setConfigInt("float_ball_guide_oepn_cancel_time",0);
                    }

                    FloatBallTracker.trackGuideRefer(refer,"click_cancel");
                }
            });
            guideDialog.setCancelable(true);
            Window window = guideDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DeviceUtils.getScreenWidth(context);
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottomAnim);
        }
        safeShowDialog(context,guideDialog);

        FloatBallTracker.trackGuideRefer(refer,"show");
    }

    /**
     * Shows only for a live activity and a dialog not already up; any exception from show() is
     * printed and swallowed so a failed show cannot crash the caller.
     */
    private void safeShowDialog(Activity context,Dialog dialog) {
        if (context != null && !context.isFinishing() && dialog !=null) {
            try {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }catch ( Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 7天
    private boolean shouldShowGuide() {
        // Zero or less means no refusal has been recorded, so the guide may show.
        long refuse = AppConfig.getConfigLong("float_ball_guide_oepn_refuse_millisecond");
        if (refuse <= 0) {
            return true;
        } else {
            // The product is 604,800,000 ms, which fits in int arithmetic before it is widened for
            // the comparison.
            return System.currentTimeMillis() - refuse >= 7*24*60*60*1000;
        }
    }

    @Override
    public void onItemsLoaded(List<UGCVideo> items) {
        onMoreItemsLoaded(items);
    }

    @Override
    public void onItemInserted(int position, UGCVideo item) {

    }

    @Override
    public void onItemRemoved(UGCVideo item) {

    }

    /**
     * Stores the list, then refreshes the cover only while the ball is attached; refreshCover
     * reads FeedCache, not this list. A null or empty list returns before the panel update, so an
     * open panel keeps its previous items.
     */
    @Override
    public void onMoreItemsLoaded(List<UGCVideo> items) {
        feedItems = items;
        if (ballShown) {
            refreshCover();
        }
        if (feedItems == null || feedItems.isEmpty()) return;
        if (moreShown && moreView != null) {
            moreView.setItems(items);
        }
    }

    @Override
    public void onException(Exception e) {

    }

    @Override
    public void onStatusListLoaded(List<UGCVideo> targets) {
        onMoreItemsLoaded(targets);
    }

    /**
     * Completes the cover requested in refreshCover; background and badge are set here because no
     * poster file existed to trigger them there.
     */
    @Override
    public void onThumbnailLoaded(String path, Bitmap bitmap) {
        ballView.setBackgroundResource(R.drawable.floatball_bg);
        ballView.setNewIconVisibility(View.VISIBLE);
        ballView.getCoverImageView().setImageBitmap(bitmap);
    }

    @Override
    public void onThumbnailFailed(String path) {
        // On failure the cover falls back to the launcher icon.
        ballView.getCoverImageView().setImageResource(R.drawable.ic_launcher);
    }
}
