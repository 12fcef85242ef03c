/*
 * Handles the intent sent when a push notification is opened: it reads a TrumpetPushData from the
 * "msg_content" extra, stores it as a new notice, opens its landing, then reports the click and
 * logs launch details. A non-empty landing URL goes to PushSender together with any video parsed
 * from the "msg_video_info" JSON. Otherwise dispatchLanding picks a target from bizType and type:
 * IM, web view, video detail, topic or a generic deep link. When the push scroll-list switch is
 * on, a video detail opens on a PooledDataSource backed by feedLoader, so the detail pager can
 * load more items after the pushed one.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.uc.base.push.PushConstants;
import com.uc.base.push.PushTypes;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.legacy.PushSender;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.trumpet.TrumpetReporter;
import com.uc.base.router.DeepLink;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.VideoInfoRequest;
import com.uc.vmlite.ugc.feed.StatusVideoFeedLoader;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceIndexer;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.PooledDataSource;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.SwitchConfig;

import java.util.ArrayList;
import java.util.List;

public class PushIntentHandler2 extends AbstractIntentHandler {
	/**
	 * One loader, tagged "push", shared by every video detail this handler opens; feedIndexer
	 * passes it the pager's change listener.
	 */
	private StatusVideoFeedLoader feedLoader = new StatusVideoFeedLoader("push");
	private DataSourceIndexer feedIndexer = new DataSourceIndexer() {
		@Override
		public int attach(final ChangeListener listener) {
			feedLoader.setListener(listener);
			// The listener is registered before the page load starts, and the result of
			// loadPage(2) is returned to the data source as is.
			return feedLoader.loadPage(2);
		}
	};

	PushIntentHandler2(Context context) {
		super(context);
	}

	@Override
	public int process(Intent intent) {
		if (intent == null) {
			// 0 means nothing was handled; every push that parses returns 17 below, whichever
			// landing branch ran.
			return 0;
		}
		if (TextUtils.isEmpty(intent.getAction())) {
			return 0;
		}
		// Null when the extra is missing or is a different Serializable, since the failed cast is
		// caught inside parsePushData.
		TrumpetPushData data = parsePushData(intent);
		// 如果解析不到pushData，直接返回
		if (data  == null) {
			return 0;
		}
		// Runs before any navigation, so the notice is saved with STATUS_NEW and its erase id
		// whichever landing is chosen.
		savePushData(data);
		// A landing URL takes priority over bizType, type and key.
		if (!StringUtils.isEmpty(data.getLanding())) {
			openLandingWithInfo(intent, data);
		} else {
			dispatchLanding(getContext(), intent, data);
		}
		reportPush(data);
		logPushEvent(data);
		return 17;
	}

	private TrumpetPushData parsePushData(Intent intent) {
		TrumpetPushData pushData = null;
		try {
			pushData = (TrumpetPushData) intent.getSerializableExtra("msg_content");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushData;
	}

	private void savePushData(AbsPushData data) {
		data.setStatus(PushConstants.STATUS_NEW);
		// The erase id is generated from the data itself and set before saveNotice, so the stored
		// record carries it.
		data.setEraseId(data.generateEraseId());
		NoticeManager.getInstance().saveNotice(data);
	}

	private void openLandingWithInfo(Intent intent, TrumpetPushData data) {
		String videoInfoJson = intent.getStringExtra("msg_video_info");
		UGCVideo video = null;
		if (!StringUtils.isEmpty(videoInfoJson)) {
			// video stays null when the extra is absent or empty, and PushSender then gets null.
			video = new Gson().fromJson(videoInfoJson, UGCVideo.class);
		}
		PushSender.send(getContext(), data.getLanding(), data, video);
		reportClickForType(data.getLanding(), data);
	}

	/**
	 * Trumpet数据统计
	 * @param url landing地址
	 * @param data 推送消息实体
	 */
	static void reportClickForType(String url, TrumpetPushData data) {
		// For a URL ending in "?type=hashtag" the action is reported; without a type query the ""
		// fallback hits default and nothing is reported.
		String type = DeepLink.getQueryParam(url, "type", "");
		switch (type) {
		case "webview":
		case "hashtag":
			TrumpetReporter.reportPushAction(data.getItemId(),
			        data.getRecoId());
			break;
		default:
			break;
		}
	}

	private void dispatchLanding(Context context, Intent intent, TrumpetPushData data) {
		int bizType = data.getBizType();
		String type = data.getType();
		String key = data.getKey();
		String trumpetAlg = data.getRecoId();
		// bizType 10 is checked first, so it opens IM whatever type says.
		if (10 == bizType) {
			NavigationUtils.openIm(context, 1, "push");
		} else if (PushTypes.PushTarget.url.name().equals(type)) {
			NavigationUtils.openUgcWebView(getContext(), key, "", "", true, "push");
			TrumpetReporter.reportPushAction(data.getItemId(), data.getRecoId());
		} else if (PushTypes.PushTarget.video_detail.name().equals(type)) {
			String videoInfoJson = intent.getStringExtra("msg_video_info");
			if (!TextUtils.isEmpty(videoInfoJson)) {
				UGCVideo video = new Gson().fromJson(videoInfoJson, UGCVideo.class);
				if (null != video) {
					video.setRecoId(data.getRecoId());
					FeedCache.getInstance().insertItem("push", 0, video);
					openVideoDetail(video, "push");
				} else {
					openVideoById(key, trumpetAlg);
				}
			} else {
				openVideoById(key, trumpetAlg);
			}
		} else if (PushTypes.PushTarget.topic_detail.name().equals(type)) {
			NavigationUtils.openTopic(getContext(), key, "push");
			TrumpetReporter.reportPushAction(data.getItemId(), data.getRecoId());
		} else {
			// Any other type is passed with its key to deep-link routing, with "push" as the
			// source.
			DeepLink.openDeepLinkWithParams(getContext(), type, key, "push", null);
		}
	}

	private void reportPush(TrumpetPushData data) {
		TrumpetReporter.reportClick(data, false);
	}

	private void logPushEvent(AbsPushData data) {
		// An empty extra_info is sent as "".
		AppLaunchTracker.open(1, "bizType", data.getBizType(), "refer",
				data.getSource(), "batch_id", data.getBatchId(),
				"biz_id", data.getBizId(), "extra_info",
				StringUtils.isEmpty(data.getExtraInfo()) ? "" : data.getExtraInfo());
	}

	private void openVideoById(String videoId, final String recoId) {
		// With the switch off, the detail page is launched by id directly, with no request and no
		// push_jump events.
		if (!SwitchConfig.isPushScrollListEnabled()) {
			VideoDetailLauncher.launchById(videoId, "push");
			return;
		}
		// Logged before the fetch so that request attempts can be compared with the failure events
		// below.
		reportJumpAction("request");
		VideoInfoRequest.fetchVideoInfo(videoId, new Callback2() {
			@Override
			public void onSuccess(Result result) {
				try {
					// A null video is ignored silently, while a data object of another type is
					// reported as a cast error.
					UGCVideo video = (UGCVideo) result.data;
					if (null != video) {
						video.setRecoId(recoId);
						openVideoDetail(video, "push");
					}
				} catch (ClassCastException e) {
					reportJumpAction("request video cast error");
				}
			}

			@Override
			public void onError(Exception e) {
				reportJumpAction("request fail " + e.getMessage());
			}
		}).execute();
	}

	private void openVideoDetail(UGCVideo video, String refer) {
		// Same switch as in openVideoById: when off, a single video detail opens without the
		// scrolling data source.
		if (!SwitchConfig.isPushScrollListEnabled()) {
			NavigationUtils.openVideoDetail(video, refer);
			return;
		}
		List<UGCVideo> videos = new ArrayList<>();
		videos.add(video);
		// A no-op listener, still passed under "page_listener" with the data source.
		PageChangeListener pageChangeListener = new PageChangeListener() {
			@Override
			public void onPageChanged(int oldPosition, int newPosition) {}
		};
		// Seeds the pool with the single pushed video at index 0; later pages come through
		// feedIndexer from feedLoader.
		PooledDataSource source = new PooledDataSource(feedIndexer, videos,0);
		RouteParams rp = RouteParams.create()
			.put("data_source", source)
			.put("page_listener", pageChangeListener);
		Router.findRoute("/VideoDetail")
			.withParams(rp)
			.withString("refer", refer)
			.build()
			.navigate();
	}

	private void reportJumpAction(String action) {
		Analytics.getInstance().logEvent("push_jump", "action", action);
	}

	@Override
	boolean accepts(Intent intent) {
		// Always false.
		return false;
	}
}
