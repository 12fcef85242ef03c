/*
 * Builds the video output view for a requested type, registers itself as that view's callback, and
 * attaches a VideoPlayer to it through a SurfaceHolder or a Surface, depending on the type chosen.
 * Surface lifecycle events from the view pass on to the playback host, while measuring and layout
 * use the host's video size and the screen size. The resolved surface type, the host, the current
 * scale mode and the last laid-out height are shared by the creation, binding, measuring and
 * layout paths. The host should be set and createSurface called before binding or measuring, since
 * those paths do nothing while either field is null. After release they again do nothing.
 */
package com.uc.vmlite.mediaplayer.surface;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.vmlite.mediaplayer.engine.VideoPlayer;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.Logger;

public class SurfaceController implements SurfaceCallback{
	/**
	 * Resolved kind of output: 0 uses a SurfaceHolder, 1 a Surface from a texture view, 2 has no
	 * view; bindOutput switches on it.
	 */
	private int surfaceType = 0;
	private Context context;
	private PlayerCallback playbackHost;
	private PlayerSurface surface = null;
	private String tag = "ElveRixPlayer_" + SurfaceController.class.getSimpleName();
	/**
	 * Defaults to 1, which layoutSurface handles in its fit-to-screen branch.
	 */
	private int scaleMode = 1;
	private boolean fitXY = false;
	public SurfaceController(Context context) {
		this.context = context;
	}
	public void setPlaybackHost(PlayerCallback playbackHost)
	{
		this.playbackHost = playbackHost;
	}
	/**
	 * Type 1 falls back to a SurfaceView below Ice Cream Sandwich, and unknown types also get a
	 * SurfaceView, so surfaceType can differ from customType.
	 */
	public PlayerSurface createSurface(int customType,boolean isFullCrop){
		int type = customType;
		
		switch(customType) {
		case 0:
			surfaceType = 0;
			surface = new VideoSurfaceView(context);
			break;
		case 1:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				surfaceType = 1;
				VideoTextureView textureView = new VideoTextureView(context);
				textureView.setFullCropEnable(isFullCrop);
				surface = textureView;
			} else {
				surfaceType = 0;
				surface = new VideoSurfaceView(context);
			}
			break;
		case 2:
			// no view is created for this type
			surfaceType = 2;
			break;
		default:
			surfaceType = 0;
			surface = new VideoSurfaceView(context);
			break;
		}
		Logger.log(tag, "surfaceType = " + type + " SURFACE_TYPE = " + surfaceType);
		if (surface != null) {
			surface.setCallBack(this);
		}
		return surface;
	}
	
	
	/**
	 * Type 2 and a missing view are no-ops; for type 1 the player is bound only once the texture
	 * view has produced a Surface.
	 */
	public void bindOutput(VideoPlayer mediaPlayer) {
		if (mediaPlayer == null || surface == null)
			return;
		switch (surfaceType) {
		case 0:
			mediaPlayer.setDisplay(surface.getSurfaceHolder());
			break;
		case 1:
			final Surface tempSurface = surface.getSurface();
			if (tempSurface != null) {
				mediaPlayer.setSurface(tempSurface);
			}
			break;
		}
	}
	/**
	 * Drops every reference, so later measuring, layout and callback forwarding return early.
	 */
	public void release() {
		context = null;
		surface = null;
		playbackHost = null;
	}
	public void setFitXY(boolean isFitXY) {
		this.fitXY = isFitXY;
	}

	@Override
	public int getSizeMode() {
		if (playbackHost != null) {
			return playbackHost.getPlayerState();
		}
		return -1;
	}

	@Override
	public void onSurfaceCreated() {
		if (playbackHost != null)
			playbackHost.onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged() {
		if (playbackHost != null)
			playbackHost.onSurfaceChanged();
		
	}

	@Override
	public void onSurfaceDestroyed() {
		if (playbackHost != null)
			playbackHost.onSurfaceDestroyed();
		
	}
	
	@Override
	public boolean onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (playbackHost != null && surface != null) {
			Logger.log(tag, "onMeasure widthMeasureSpec = " +widthMeasureSpec  + " heightMeasureSpec = " + heightMeasureSpec);
			if (fitXY) {
				return measureFitXY(widthMeasureSpec,heightMeasureSpec);
			} else {
				int playerState = playbackHost.getPlayerState();
				if (playerState == 0 || playerState == 2) {
					return measureKeepAspectRatio(widthMeasureSpec,heightMeasureSpec);
				}
			}
		}
		return false;
	
	}
	/**
	 * Sets the measured size to the full spec-derived size, then shrinks only the layout height to
	 * the video's aspect ratio. For example, width 1080 and video 1920x1080 give 1080*1080/1920 =
	 * 607, capped at the measured height.
	 */
	private boolean measureFitXY(int widthMeasureSpec, int heightMeasureSpec){
		if(playbackHost == null || surface == null){
			return false;
		}
		Logger.log(tag, "onMeasureFitXY");
		int videoWidth = playbackHost.getVideoWidth();
		int videoHeight = playbackHost.getVideoHeight();
		int width = View.getDefaultSize(videoWidth,widthMeasureSpec);
		int height = View.getDefaultSize(videoHeight,heightMeasureSpec);
		surface.setMeasuredSize(width, height);
		
		// Zero sizes are skipped so the ratio never divides by zero.
		if(width > 0 && height > 0 && videoWidth > 0 && videoHeight > 0){
			int tempHeight = (int) (videoHeight * width * 1.0f / videoWidth);
			tempHeight = tempHeight > height ? height : tempHeight;
			setSurfaceSize(width, tempHeight);
		}
		return true;
	
	}
	/**
	 * Follows the usual aspect-ratio measuring for video views, using integer cross-multiplication
	 * instead of float ratios. With video 0x0, the getDefaultSize result is kept.
	 */
	private boolean measureKeepAspectRatio(int widthMeasureSpec, int heightMeasureSpec){
		if(playbackHost == null || surface == null){
			return false;
		}
		int videoWidth = playbackHost.getVideoWidth();
		int videoHeight = playbackHost.getVideoHeight();
		int width = View.getDefaultSize(videoWidth,widthMeasureSpec);
		int height = View.getDefaultSize(videoHeight,heightMeasureSpec);
		
		if (videoWidth > 0 && videoHeight > 0) {
			int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
			int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
			int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

			if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
				// the size is fixed
				width = widthSpecSize;
				height = heightSpecSize;
				// for compatibility, we adjust size based on aspect ratio
				if (videoWidth * height < width * videoHeight) {
					width = height * videoWidth / videoHeight;
				} else if (videoWidth * height > width * videoHeight) {
					height = width * videoHeight / videoWidth;
				}
			} else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
				// only the width is fixed, adjust the height to match aspect ratio if possible
				width = widthSpecSize;
				height = videoHeight * width / videoWidth;
				if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
					// couldn't match aspect ratio within the constraints
					height = heightSpecSize;
				}
			} else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
				// only the height is fixed, adjust the width to match aspect ratio if possible
				height = heightSpecSize;
				width = height * videoWidth / videoHeight;
				if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
					// couldn't match aspect ratio within the constraints
					width = widthSpecSize;
				}
			} else {
				// neither the width nor the height are fixed, try to use actual video size
				width = videoWidth;
				height = videoHeight;
				if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
					// too tall, decrease both width and height
					height = heightSpecSize;
					width = height * videoWidth / videoHeight;
				}
				if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
					// too wide, decrease both width and height
					width = widthSpecSize;
					height = width * videoHeight / videoWidth;
				}
			}
		}
		Logger.log(tag, "onMeasureKeepAspectRatio width = " + width + " height = " + height);
		surface.setMeasuredSize(width, height);
		return true;
	}
	
	/**
	 * Overwrites the view's existing layout params, so the view must already have some.
	 */
	public void setSurfaceSize(int width,int height) {
		if (null == surface)
			return;
		View surfaceView = surface.getSurfaceView();
		if(surfaceView == null){
			return;
		}
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.height = height ;
		lp.width = width ;
		surfaceView.setLayoutParams(lp);
	}
	/**
	 * Height from the previous layoutSurface call, reused by mode 4.
	 */
	private int lastHeight;
	/**
	 * Sets layout params from the scale mode. Mode 0 keeps the native size only when the video is
	 * smaller than the screen in both dimensions, otherwise it falls through to fit. Mode 3 fills
	 * and crops, mode 4 keeps the last height, mode 2 stretches, and other modes fit inside the
	 * screen.
	 */
	private void layoutSurface(float videoRatio, int videoWidth, int videoHeight, float surfaceOrigRatio) {
		if (null == surface) {
			return;
		}
		View surfaceView = surface.getSurfaceView();
		if(surfaceView == null){
			return;
		}
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		// 屏幕尺寸
		int forceFullWidth = DeviceUtils.getScreenWidth(context);
		int forceFullHeight = DeviceUtils.getScreenHeight(context);
		// 全屏的比例
		float fullRatio = (float) forceFullWidth / (float) forceFullHeight;
		// 视频比例无效时使用surface的原始比例
		if (videoRatio <= 0.01f) {
			videoRatio = surfaceOrigRatio;
		}
		surface.setSurfaceWidth(videoWidth);
		surface.setSurfaceHeight(videoHeight);
		if (scaleMode == 0 && videoWidth < forceFullWidth && videoHeight < forceFullHeight) {// 原始比例
				lp.width = (int) (videoHeight  * videoRatio);
				lp.height =videoHeight;
		} else if (scaleMode == 3) {// 铺满全屏，超出部分裁剪
			// For a crop on a 1080x1920 screen (ratio 0.5625) with video ratio 1.78, width =
			// 1920*1.78 ≈ 3413 and height = 1920, so the excess width overflows the screen.
			lp.width = !(fullRatio > videoRatio) ? (int) (forceFullHeight * videoRatio) : forceFullWidth;
			lp.height = !(fullRatio < videoRatio) ? (int) (forceFullWidth / videoRatio) : forceFullHeight;
		} else if (scaleMode == 4 && lastHeight > 0) {// 16:9
				lp.height = lastHeight;
				lp.width = (int) (videoRatio * lp.height);
		} else {// 拉伸全屏或等比适配全屏
			boolean stretch = scaleMode == 2;
			// For a fit on a 1080x1920 screen with video ratio 1.78, width = 1080 and height =
			// 1080/1.78 ≈ 607.
			lp.width = !stretch && !(fullRatio < videoRatio) ? (int) (forceFullHeight * videoRatio) : forceFullWidth;
			lp.height = !stretch && !(fullRatio > videoRatio) ? (int) (forceFullWidth / videoRatio) : forceFullHeight;
		}
		
		lastHeight = lp.height;
		surfaceView.setLayoutParams(lp);
		// The buffer size is the video's own size, independent of the layout size chosen above.
		surface.setFixedSize(videoWidth, videoHeight);
	
	}
	
	/**
	 * Ignored without a host; otherwise the mode is stored before layout because layoutSurface
	 * reads scaleMode.
	 */
	public void setVideoLayout(int mode, float videoRatio, int videoWidth, int videoHeight,float surfaceOriginalRatio) {
		if (playbackHost == null) {
			return;
		}
		scaleMode = mode;
		layoutSurface(videoRatio, videoWidth, videoHeight, surfaceOriginalRatio);
	}
	/**
	 * Casts the layout params to FrameLayout.LayoutParams, so the view's parent must be a
	 * FrameLayout. Zero video dimensions fall back to the screen dimensions before any division.
	 */
	public void setScaleMode(int scareMode){
		if (playbackHost == null || surface == null) {
			return;
		}
		View surfaceView = surface.getSurfaceView();
		if(surfaceView == null){
			return;
		}
		scaleMode = scareMode;
		int videoWidth = playbackHost.getVideoWidth();
		int videoHeight = playbackHost.getVideoHeight();
		int screenWidth = DeviceUtils.getScreenWidth(context);
		int screenHeight = DeviceUtils.getScreenHeight(context);
		if (videoHeight == 0) {
			videoHeight = screenHeight;
		}
		if (videoWidth == 0) {
			videoWidth = screenWidth;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
		if (scaleMode != 0) {
			// In portrait, width fills the screen and height follows the video ratio; for
			// 1920x1080 video on a 1080-wide screen that is 1080*1080/1920 = 607.
			if (screenHeight > screenWidth) {
				// 竖屏模式
				lp.width = screenWidth;
				lp.height = videoHeight * screenWidth / videoWidth;
			} else {
				lp.width = screenWidth;
				lp.height = screenHeight;
			}
		} else {
			lp.width = videoWidth;
			lp.height = videoHeight;
			lp.gravity = Gravity.CENTER;
		}
		surfaceView.setLayoutParams(lp);
		
	}
}
