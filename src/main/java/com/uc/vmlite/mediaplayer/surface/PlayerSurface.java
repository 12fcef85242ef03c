/*
 * Common contract for the view that renders video. Call setCallBack, then initialize, then read
 * the Surface and its size, set fixed and measured sizes, and finally release.
 */
package com.uc.vmlite.mediaplayer.surface;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

public interface PlayerSurface {

    void initialize();

    View getSurfaceView();

    SurfaceHolder getSurfaceHolder();

    void setCallBack(SurfaceCallback callback);

    void setSurfaceWidth(int w);

    void setSurfaceHeight(int h);

    Surface getSurface();

    int getSurfaceWidth();

    int getSurfaceHeight();

    void setFixedSize(int width, int height);

    void setMeasuredSize(int width, int height);

    void release();

}
