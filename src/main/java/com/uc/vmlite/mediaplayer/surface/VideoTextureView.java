/*
 * TextureView-based PlayerSurface. It wraps the SurfaceTexture in a Surface when it becomes
 * available, tracks its size, and forwards availability, resizes and destruction to a
 * SurfaceCallback. For tall videos that suit the screen it can crop to fill: setFixedSize marks
 * the crop and sets a transform matrix, and layout then stretches the view to the full screen
 * height. setCallBack must precede initialize. release drops the callback so later events are
 * ignored, but destruction still frees the surfaces.
 */
package com.uc.vmlite.mediaplayer.surface;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import com.uc.vmlite.mediaplayer.net.VideoUtil;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.Logger;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener, PlayerSurface {
    private String TAG = "ElveRixPlayer_" + VideoTextureView.class.getSimpleName();
    private SurfaceCallback callback;
    private Surface surface = null;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Set by setFixedSize once a crop transform is applied. Nothing here resets it, so layout
     * keeps forcing full height afterwards.
     */
    private boolean cropApplied = false;
    /**
     * Must be enabled before setFixedSize is called for cropping to happen.
     */
    private boolean fullCropEnabled = false;

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallBack(SurfaceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initialize() {
        if (callback == null) {
            return;
        }
        Logger.info(TAG, "initSurfaceView");
        setSurfaceTextureListener(this);
    }

    /**
     * A TextureView has no SurfaceHolder, so callers must use getSurface instead.
     */
    @Override
    public SurfaceHolder getSurfaceHolder() {
        return null;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    @Override
    public void setSurfaceWidth(int w) {
        surfaceWidth = w;
    }

    @Override
    public void setSurfaceHeight(int h) {
        surfaceHeight = h;
    }

    public void setFullCropEnable(boolean fullCropEnable) {
        this.fullCropEnabled = fullCropEnable;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // While cropping, the top and bottom are forced to 0 and the screen height so the view
        // spans the full height whatever the parent assigns; left and right are kept.
        if (cropApplied && fullCropEnabled) {
            t = 0;
            b = DeviceUtils.getScreenHeight(getContext());
        }
        super.layout(l, t, r, b);
    }

    @Override
    public void setFixedSize(int width, int height) {
        // Otherwise only a new layout pass is requested, which re-runs onMeasure and lets the
        // callback size the view.
        if (VideoUtil.isAspectSuitable(this.getContext(), width, height) && fullCropEnabled) {
            cropApplied = true;
            applyAspectTransform(width, height);
        } else {
            requestLayout();
        }
    }

    @Override
    public void setMeasuredSize(int surfaceWidth, int surfaceHeight) {
        setMeasuredDimension(surfaceWidth, surfaceHeight);
    }

    @Override
    public void release() {
        callback = null;
    }

    @Override
    public View getSurfaceView() {
        return this;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.info(TAG, "onSurfaceTextureAvailable");
        if (null == callback) {
            return;
        }
        // The Surface created here belongs to this view and is released in
        // onSurfaceTextureDestroyed.
        this.surface = new Surface(surface);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // onSurfaceChanged is sent before onSurfaceCreated, the reverse of the SurfaceView
        // variant, so the callback sees the size before the surface.
        callback.onSurfaceChanged();
        callback.onSurfaceCreated();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (null == callback) {
            return;
        }
        Logger.info(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        callback.onSurfaceChanged();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.info(TAG, "onSurfaceTextureDestroyed");
        // Here surface is the SurfaceTexture parameter, which shadows the field; the field's
        // Surface wrapper is released next. This runs even after release, so both are freed.
        if (null != surface) {
            surface.release();
        }
        if (null != this.surface) {
            this.surface.release();
        }
        this.surface = null;
        if (null != callback) {
            callback.onSurfaceDestroyed();
        }
        // Returning true tells TextureView that no further rendering into this texture should
        // happen.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // NO-OP
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (callback != null && callback.onMeasure(widthMeasureSpec, heightMeasureSpec)) {
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // From Android N a TextureView throws on a non-null background, so a drawable is only
        // forwarded on older versions and any such exception is swallowed. Null is ignored on
        // every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && drawable != null) {
            try {
                super.setBackgroundDrawable(drawable);
            } catch (UnsupportedOperationException ignored) {
            }
        }
    }

    // Scales the video so that it covers the whole screen, centred on the screen
    private void applyAspectTransform(int videoWidth, int videoHeight) {
        // Zero sizes would give infinite scales below, so they leave the transform unchanged.
        if (videoWidth == 0 || videoHeight == 0) return;

        int screenHeight = DeviceUtils.getScreenHeight(getContext());
        int screenWidth = DeviceUtils.getScreenWidth(getContext());

        float screenWidthF = screenWidth;
        float videoWidthF = videoWidth;
        float screenHeightF = screenHeight;
        float videoHeightF = videoHeight;

        // Traced for a 720x1280 video on a 1080x2340 screen. preScale is applied first and shrinks
        // the view-filling content to 720x1280. preTranslate by (180, 530) then centres it.
        // postScale by max(1.5, 1.83) = 1.83 about the screen centre grows it to about 1316x2340,
        // so the sides are cropped. The math treats the view's bounds as the screen size.
        Matrix matrix = new Matrix();
        float scale = Math.max(screenWidthF / videoWidthF, screenHeightF / videoHeightF);
        matrix.preTranslate((screenWidth - videoWidth) / 2, (screenHeight - videoHeight) / 2);
        matrix.preScale(videoWidthF / screenWidthF, videoHeightF / screenHeightF);
        matrix.postScale(scale, scale, screenWidth / 2, screenHeight / 2);
        setTransform(matrix);
        postInvalidate();
    }

}
