/*
 * Contract through which a video surface view reports measuring and lifecycle events.
 */
package com.uc.vmlite.mediaplayer.surface;

public interface SurfaceCallback {

	boolean onMeasure(int widthMeasureSpec, int heightMeasureSpec);
	
	int getSizeMode();
	
	void onSurfaceCreated();
	
	void onSurfaceChanged();
	
	void onSurfaceDestroyed();
}
