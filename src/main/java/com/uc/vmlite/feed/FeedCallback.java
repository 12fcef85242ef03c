/*
 * Callback contract: a boolean result with its load type, and a finish notice.
 */
package com.uc.vmlite.feed;

public interface FeedCallback {

	void onResult(boolean result, int loadType);
	
	void onFinished();
	
}
