/*
 * SurfaceView-based PlayerSurface that forwards holder lifecycle events to a SurfaceCallback and
 * records the current surface size. setCallBack must come before initialize, because initialize
 * and every holder event do nothing while the callback is null. release clears the callback so
 * later events are ignored. The holder is stored on creation and cleared on destruction, so
 * getSurface returns null outside that window.
 */
package com.uc.vmlite.mediaplayer.surface;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.uc.vmlite.utils.Logger;

public class VideoSurfaceView extends SurfaceView implements PlayerSurface {
    private String TAG = "ElveRixPlayer_" + VideoSurfaceView.class.getSimpleName();
    private SurfaceCallback callback;
    private SurfaceHolder holder;
    private int surfaceWidth;
    private int surfaceHeight;

    public VideoSurfaceView(Context context) {
        super(context);
        holder = null;
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = null;
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        holder = null;
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {


        @Override
        public void surfaceChanged(SurfaceHolder holder, int type, int w, int h) {


            if (callback == null) {
                return;
            }
            Logger.info(TAG, "surfaceChanged w = " + w + " h = " + h);
            // Keeps the screen awake while the surface exists. The new size is stored before
            // onSurfaceChanged so the callback can read it through getSurfaceWidth and
            // getSurfaceHeight.
            holder.setKeepScreenOn(true);
            surfaceWidth = w;
            surfaceHeight = h;


            callback.onSurfaceChanged();


        }

        public void surfaceCreated(final SurfaceHolder holder) {
            if (callback == null) {
                return;
            }
            Logger.info(TAG, "surfaceCreated");
            // Store the holder before notifying so getSurface already works inside
            // onSurfaceCreated.
            VideoSurfaceView.this.holder = holder;
            holder.addCallback(surfaceCallback);
            callback.onSurfaceCreated();

        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (callback == null) {
                return;
            }
            Logger.info(TAG, "surfaceDestroyed");
            // Cleared before notifying, so the callback already sees getSurface return null.
            VideoSurfaceView.this.holder = null;
            callback.onSurfaceDestroyed();


        }
    };


    public void setCallBack(SurfaceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initialize() {
        if (callback == null) {
            return;
        }
        Logger.info(TAG, "initSurfaceView");

        getHolder().addCallback(surfaceCallback);
        // Size mode 2 asks for a 32-bit RGBA buffer with a normal surface type; other modes use
        // push buffers.
        if ( callback.getSizeMode() == 2) {
            getHolder().setFormat(PixelFormat.RGBA_8888);
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        } else {
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }


    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    @Override
    public Surface getSurface() {
        return holder == null ? null : holder.getSurface();
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    @java.lang.Override
    public void setSurfaceWidth(int w) {
        surfaceWidth = w;
    }

    @Override
    public void setSurfaceHeight(int h) {
        surfaceHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // When the callback returns true it has measured the view and must have called
        // setMeasuredSize, since onMeasure has to set a measured dimension. Otherwise the default
        // SurfaceView measuring runs.
        if (callback != null && callback.onMeasure(widthMeasureSpec,heightMeasureSpec))
            return;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    @Override
    public void setFixedSize(int width, int height) {
        // Fixes the buffer size of the surface, separate from the view's on-screen size.
        getHolder().setFixedSize(width, height);
    }

    @Override
    public void release() {
        callback = null;

    }

    @Override
    public View getSurfaceView() {
        return this;
    }
}
