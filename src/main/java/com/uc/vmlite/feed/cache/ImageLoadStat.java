/*
 * Measures image load times by URL and reports them once as an analytics event. markLoadStart
 * records a start time for a URL not already pending, and markLoadEnd turns it into a duration.
 * cancelLoad forgets the URL, and any activity pause triggers reportIfReady. A URL stays pending
 * after its load ends, so the reported total counts every URL started and not cancelled since the
 * last reset.
 */
package com.uc.vmlite.feed.cache;

import android.app.Activity;
import android.util.Log;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.ActivityLifecycleHub;
import com.uc.vmlite.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 图片加载统计
 */
public class ImageLoadStat {

	private HashMap<String, Long> loadStartTimes = new HashMap<>();
	private HashSet<String> pendingUrls = new HashSet<>();
	private List<Long> loadDurations = new ArrayList<>();

	private static class InstanceHolder {
		public static ImageLoadStat INSTANCE = new ImageLoadStat();
	}

	private ImageLoadStat() {
		ActivityLifecycleHub.getInstance().addCallback(new ActivityLifecycleHub.ActivityCallback() {
			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {
				reportIfReady();
			}
		});
	}

	/**
	 * INSTANCE is created when InstanceHolder is first touched; this field just caches it.
	 */
	public static ImageLoadStat getInstance() {
		if (instance == null) {
			instance = InstanceHolder.INSTANCE;
		}
		return instance;
	}

	private static ImageLoadStat instance;

	/**
	 * A second start for a pending URL, even one already finished, records no new time, so its
	 * next end is ignored.
	 */
	public void markLoadStart(String url) {
		if (!pendingUrls.contains(url)) {
			loadStartTimes.put(url, System.currentTimeMillis());
			pendingUrls.add(url);
		}
	}

	public void cancelLoad(String url){
		loadStartTimes.remove(url);
		pendingUrls.remove(url);
	}

	public void markLoadEnd(String url) {
		Long start = loadStartTimes.remove(url);
		if (start == null) {
			return;
		}
		long time = System.currentTimeMillis() - start;
		// Durations below 0 or above two minutes (120,000 ms) are logged and dropped.
		if(time < 0 || time > 1000*60*2){
			Log.e("FeedImageStat", "image load time error , time = " + time);
			return;
		}
		loadDurations.add(time);
	}

	private boolean reported = false;
	/**
	 * Needs at least 10 pending URLs. The reported flag is never cleared, so one instance sends at
	 * most one event. The counts and joined times are read before reset clears them.
	 */
	private void reportIfReady() {
		int count = pendingUrls.size();

		if (count < 10) {
			return;
		}

		if (!reported) {
			reported = true;
		} else {
			return;
		}

		int successCount = loadDurations.size();
		String times = joinDurations(loadDurations);
		Log.i("FeedImageStat", "successCount = " + successCount + " , totalCount " + count + ",times = " + times);
		reset();
		Analytics.getInstance().logEvent("main_feed_image",
				"okCount", successCount, "totalCount", count,
				"okTimes", times, "netType", NetworkUtils.getNetworkKey());
	}

	private void reset() {
		loadDurations.clear();
		loadStartTimes.clear();
		pendingUrls.clear();
	}

	/**
	 * Joins at most the first 100 durations with commas, so [120, 340] gives "120,340"; an empty
	 * list gives an empty string.
	 */
	private String joinDurations(List durations) {
		if (durations == null || durations.size() == 0) {
			return "";
		}
		if (durations.size() > 100) {
			durations = durations.subList(0, 100);
		}
		StringBuilder sb = new StringBuilder();
		Iterator iterator = durations.iterator();
		sb.append(iterator.next());
		while (iterator.hasNext()) {
			sb.append(",").append(iterator.next());
		}
		return sb.toString();
	}

}
