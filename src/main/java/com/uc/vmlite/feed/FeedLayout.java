/*
 * Holds the width of one feed column, computed once as half the screen width minus 3 dp. The first
 * context passed to init wins, and getInstance returns null until init has run.
 */
package com.uc.vmlite.feed;

import android.content.Context;

import com.uc.vmlite.utils.DeviceUtils;

public class FeedLayout{

	// 单列宽度
	private final int columnWidth;

	private static volatile FeedLayout instance;

	private FeedLayout(Context context) {
		int screenWidth = DeviceUtils.getScreenWidth(context);
		int paddingHorizontal = DeviceUtils.dpToPx(3.0f, context);
		// For example, a 1080 px screen with padding converted to 9 px gives 531 px.
		columnWidth = screenWidth / 2 - paddingHorizontal;
	}

	public static void init(Context context){
		if (instance == null) {
			synchronized (FeedLayout.class) {
				if (instance == null) {
					instance = new FeedLayout(context);
				}
			}
		}
	}

	public static FeedLayout getInstance() {
		return instance;
	}

	public int getColumnWidth() {
		return columnWidth;
	}
}
