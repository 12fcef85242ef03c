/*
 * Fills a popup activity's container with the floating layout for one push. renderPush clears the
 * container, positions it and its window by the style's showPos, inflates the layout chosen for
 * the style name, and binds title, message, cancel, play and confirm views only when the inflated
 * layout contains them. The popup image loads asynchronously, and its callback hands the bitmap to
 * AppGlobals.post for display. For one style name the callback also blurs the image on
 * WorkExecutor into a background view. All click targets share the presenter given to the
 * constructor.
 */
package com.uc.base.push.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.misc.BitmapLoader;
import com.uc.base.push.PushNotifier;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.style.PushStyle;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppGlobals;
import com.uc.vmlite.utils.ImageUrlUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.TextFormatUtils;
import com.uc.vmlite.utils.WorkExecutor;
import com.uc.vmlite.utils.blur.StackBlur;

public class PopupLayoutBinder {

    /**
     * Registered as the click listener on cancel, confirm, container and root; the binder never
     * calls it itself.
     */
    private PopupPresenter clickListener;
    private Activity activity;

    PopupLayoutBinder(Activity activity, PopupPresenter clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
    }

    public void show(AbsPushData pushData) {
        renderPush(pushData);
    }

    private void renderPush(AbsPushData pushData) {
        // With no activity there is no window to render into, so show is a no-op.
        if (activity == null) {
            return;
        }
        FrameLayout container = activity.findViewById(R.id.container);
        // A missing container finishes the popup instead of leaving an empty window on screen.
        if (container == null) {
            activity.finish();
            return;
        }
        // Clearing first keeps a repeated show from stacking layouts, which would also make the id
        // lookups below find the first copy.
        container.removeAllViews();
        PushStyle styleInfo = pushData.getStyleInfo();

        // Requires the container's layout params to be FrameLayout.LayoutParams, since
        // applyLayoutPosition casts them.
        applyLayoutPosition(container, styleInfo);

        int float_res = PushNotifier.floatLayoutFor(styleInfo.name);
        LayoutInflater.from(activity).inflate(float_res, container, true);
        // Views are looked up on the whole activity, so any of them is null when the chosen layout
        // lacks that id, hence the null checks below.
        TextView tvNotifyTitle = activity.findViewById(R.id.tv_notify_title);
        TextView tvNotifyMsg = activity.findViewById(R.id.tv_notify_msg);
        ImageView ivCancel = activity.findViewById(R.id.iv_cancel);
        ImageView ivPlayIcon = activity.findViewById(R.id.iv_play_icon);
        ImageView imageViewNotify = activity.findViewById(R.id.iv_notify_image);
        ImageView ivNotifyImageBg = activity.findViewById(R.id.iv_notify_image_bg);
        TextView tvConfirm = activity.findViewById(R.id.tv_confirm);

        if (tvNotifyTitle != null) {
            tvNotifyTitle.setText(pushData.getTitle());
        }
        if (tvNotifyMsg != null) {
            tvNotifyMsg.setText(pushData.getDesc());
        }
        if (ivCancel != null) {
            ivCancel.setVisibility(styleInfo.showCancel ? View.VISIBLE : View.GONE);
            ivCancel.setOnClickListener(clickListener);
        }
        if (ivPlayIcon != null) {
            ivPlayIcon.setVisibility(styleInfo.showPlay ? View.VISIBLE : View.GONE);
        }
        if (tvConfirm != null) {
            // The confirm button is hidden when its text is empty and otherwise shows that text.
            tvConfirm.setVisibility(StringUtils.isEmpty(styleInfo.confirm) ? View.GONE : View.VISIBLE);
            tvConfirm.setText(TextFormatUtils.nullToEmpty(styleInfo.confirm));
            tvConfirm.setOnClickListener(clickListener);
        }
        // 加载弹窗图片
        if (imageViewNotify != null) {
            // The image URL is resized to 144 by 144 before loading; the bitmap arrives later in
            // the callback, after renderPush has returned.
            BitmapLoader.loadBitmap(ImageUrlUtils.resizeUrl(styleInfo.pic, 144, 144), bitmap -> {
                onImageLoaded(imageViewNotify, styleInfo, ivNotifyImageBg, bitmap);
            });
        }
        // Tapping outside closes the popup only when showCancel is false, so that case gets a way
        // to dismiss it.
        activity.setFinishOnTouchOutside(!styleInfo.showCancel);
        final ViewGroup fl_root = activity.findViewById(R.id.fl_root);
        if (fl_root != null) {
            // Container and root get the shared listener only when the root view exists.
            container.setOnClickListener(clickListener);
            fl_root.setOnClickListener(clickListener);
        }
    }

    private void onImageLoaded(ImageView imageView, PushStyle styleInfo, ImageView ivNotifyImageBg, Bitmap bitmap) {
        Context applicationContext = activity.getApplicationContext();
        setImageSafely(imageView, bitmap);

        // Only "customFullFloat2" gets a blurred background, computed on WorkExecutor away from
        // the loader's callback.
        if ("customFullFloat2".equals(styleInfo.name)) {
            WorkExecutor.execute(() -> applyBlurredBitmap(applicationContext, bitmap, ivNotifyImageBg));
        }
    }

    private void applyBlurredBitmap(Context applicationContext, Bitmap bitmap, ImageView ivNotifyImageBg) {
        // 328 dp in pixels, e.g. 984 px at density 3.0; the source bitmap is blurred with radius
        // 12 to that square size.
        int size = (int) DensityUtils.dpToPx(applicationContext, 328.0F);
        Bitmap blurBitmap = StackBlur.blur(bitmap, 12, size, size);
        setImageSafely(ivNotifyImageBg, blurBitmap);
    }

    private void applyLayoutPosition(FrameLayout container, PushStyle styleInfo) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        // showPos 1 pins to the top with a 32 dp top margin, 3 pins to the bottom with a 32 dp
        // bottom margin, and any other value centres with both margins zero. Cases 1 and 3 leave
        // the opposite margin as it was.
        switch (styleInfo.showPos) {
            case 1:
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                lp.topMargin = (int) DensityUtils.dpToPx(activity, 32f);
                activity.getWindow().setGravity(Gravity.TOP);
                break;
            case 3:
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                lp.bottomMargin = (int) DensityUtils.dpToPx(activity, 32f);
                activity.getWindow().setGravity(Gravity.BOTTOM);
                break;
            default:
                lp.bottomMargin = (int) DensityUtils.dpToPx(activity, 0f);
                lp.topMargin = (int) DensityUtils.dpToPx(activity, 0f);
                activity.getWindow().setGravity(Gravity.CENTER);
                lp.gravity = Gravity.CENTER;
                break;
        }
        container.setLayoutParams(lp);
    }

    private void setImageSafely(ImageView imageView, Bitmap bitmap) {
        // A null view, such as a layout without the background image, is skipped.
        if (imageView == null) {
            return;
        }
        AppGlobals.post(() -> setBitmap(imageView, bitmap));
    }

    private static void setBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
