/*
 * Builds the crop screen in code: a black header with back button, title and confirm button, and
 * below it a CropCoverView whose frame is 300 dp wide and 300 dp times the given factor tall. It
 * relays clicks and dialog choices to the presenter and serves as the presenter's view for showing
 * the bitmap, dialogs and toasts and for reading the crop rectangles.
 */
package com.uc.vmlite.mv.edit.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.dialog.CenterTipsBuilder;
import com.uc.base.dialog.CenterTipsDialog;
import com.uc.base.dialog.DialogFactory;
import com.uc.base.dialog.PublishProcessDialog;
import com.uc.vmlite.R;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.utils.BitmapUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ToastUtils;

@SuppressLint("ViewConstructor")
public class PictureCropView extends FrameLayout implements View.OnClickListener {

    TextView titleText;
    ImageView confirmImage, backImage;


    private DialogHelper dialogHelper;

    private PublishProcessDialog loadingDialog;

    private PictureCropPresenter presenter;

    CropCoverView coverView;

    /**
     * initViews runs before the presenter is set, so nothing in it may use the presenter; the view
     * then registers itself with it.
     */
    public PictureCropView(Context context, PictureCropPresenter presenter, float scale) {
        super(context);
        initViews(context, scale, null, 0);
        this.presenter = presenter;
        this.presenter.setCropView(this);
    }


    private void initViews(Context context, float scale, AttributeSet attrs, int defStyleAttr) {
        int headHeight = DensityUtils.dpToPx(context, 44.0f);
        FrameLayout header = new FrameLayout(context);
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                headHeight
        );
        headerParams.gravity = Gravity.TOP;
        header.setBackgroundColor(0xFF000000);
        addView(header, headerParams);
        // The inflated header layout supplies the back image and title that findViewById looks up
        // below, so this must come first.
        LayoutInflater.from(context).inflate(R.layout.view_header, header, true);

        confirmImage = new ImageView(context);
        confirmImage.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams confirmParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 64.0f), DensityUtils.dpToPx(context, 32.0f));
        confirmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        confirmParams.rightMargin = DensityUtils.dpToPx(context, 6.0f);
        header.addView(confirmImage, confirmParams);
        confirmImage.setId(R.id.btn_ok);


        coverView = new CropCoverView(context);
        coverView.setCoverColor(2130706432);
        coverView.setFrameColor(Color.WHITE);
        coverView.setLineColor(2147483647);
        coverView.setBackgroundColor(0xFF000000);
        coverView.setFrameWidth(DensityUtils.dpToPx(context, 300.0f));
        // Example: with a factor of 0.5625 and 300 dp at 900 px, the frame is 506 px tall after
        // truncation.
        coverView.setFrameHeight((int) (DensityUtils.dpToPx(context, 300.0f) * scale));
        coverView.setFrameBorderSize(DensityUtils.dpToPx(context, 2.0f));
        coverView.setLineSize(DensityUtils.dpToPx(context, 1.0f));
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin puts the cover view below the header instead of under it.
        coverParams.topMargin = headHeight;
        addView(coverView, coverParams);


        backImage = (ImageView) findViewById(R.id.back_img);
        titleText = (TextView) findViewById(R.id.title_tv);
        backImage.setImageResource(R.drawable.icon_white_back);
        backImage.setOnClickListener(this);
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setText(R.string.edit_avatar_title);

        confirmImage.setBackgroundResource(R.drawable.bg_btn_done);
        confirmImage.setImageResource(R.drawable.ugc_ic_edit_save);
        confirmImage.setOnClickListener(this);


        dialogHelper = new DialogHelper(context);
    }


    public boolean isCropChanged() {
        return coverView.isMatrixChanged();
    }

    /**
     * Cancel calls presenter.onPause and quit calls presenter.onCancel; the dialog does nothing
     * else here.
     */
    public void showQuitDialog() {
        CenterTipsDialog centerTipsDialog = (CenterTipsDialog) DialogFactory.create(getContext())
                .setNegativeButton(CenterTipsBuilder.Builder.create().setTextRes(R.string.g_cancel)
                        .setListener(new CenterTipsDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(CenterTipsDialog dialog, Object data) {
                                presenter.onPause();
                            }
                        }).build())
                .setPositiveButton(CenterTipsBuilder.Builder.create().setTextRes(R.string.g_quit)
                        .setListener(new CenterTipsDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(CenterTipsDialog dialog, Object data) {
                                presenter.onCancel();
                            }
                        }).build())
                .setMessage(R.string.edit_avatar_quit_tips)
                .build();

        centerTipsDialog.show();
    }


    public void showLoadingDialog() {
        // One dialog instance is created lazily and reused across calls.
        if (loadingDialog == null) {
            loadingDialog = new PublishProcessDialog(getContext(), R.style.alert_dialog_full);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // The cover view fits the bitmap at once if its frame is laid out, otherwise on its first
        // measure.
        coverView.setImageBitmap(bitmap);
        coverView.invalidate();
    }

    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onClick(View v) {
        // Confirm calls cropAndSave and back calls presenter.onConfirm.
        switch (v.getId()) {
            case R.id.btn_ok:
                presenter.cropAndSave();
                break;
            case R.id.back_img:
                presenter.onConfirm();
                break;
        }
    }

    public void onSaved() {
        presenter.finishCancelled();
    }

    /**
     * Null while there is no bitmap or a gesture or snap-back animation is active, so callers must
     * handle that.
     */
    public RectF[] getShowAndCropFrame() {
        return coverView.getShowAndCropFrame();
    }

    /**
     * Recycles the bitmap the cover view holds; the cover view keeps the reference but skips
     * drawing a recycled bitmap.
     */
    public void recycleBitmap() {
        if (coverView != null) {
            Bitmap bitmap = coverView.getBitmap();
            BitmapUtils.recycleBitmaps(bitmap);
        }
    }
}
