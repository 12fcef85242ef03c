/*
 * Pages through one author's video list for a single tab and reports progress as Messages through
 * a LiveData-backed EventDispatcher. requestPage checks the author id and paging state, blocks
 * overlapping loads with the loading flag, queues an analytics event, and runs the request at the
 * front of the main queue. LoadCallback stores the returned next page number, mirrors the list and
 * offset into FeedCache under cacheKey, and posts messages for the observers. cancel() only stops
 * further dispatch; timing results are still reported.
 */
package com.uc.vmlite.ui.ugc.userinfo.videos;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.m.request.AuthorVideoListRequest;
import com.uc.vmlite.m.request.AuthorVideoListRequest2;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoItem;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoUtils;
import com.uc.vmlite.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListLoader {
	protected static class EventDispatcher {
		/**
		 * setValue must be called on the main thread and delivers to observers synchronously, so
		 * each posted message reaches them before the next one replaces it.
		 */
		private MutableLiveData<Message> queue = new MutableLiveData<Message>();

		public void addObserver(Observer<Message> observer) {
			queue.observeForever(observer);
		}

		public void removeObserver(Observer<Message> observer) {
			queue.removeObserver(observer);
		}

		public void postMessage(int what, Object obj) {
			queue.setValue(obtainMessage(what, obj));
		}

		public void postMessage(int what) {
			queue.setValue(obtainMessage(what));
		}

		public void postMessage(int what, int arg1) {
			queue.setValue(obtainMessage(what, arg1));
		}

		private static Message obtainMessage(int what, Object obj) {
			// Message.obtain takes an instance from Android's shared pool instead of allocating a
			// new one.
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			return msg;
		}

		private static Message obtainMessage(int what) {
			Message msg = Message.obtain();
			msg.what = what;
			return msg;
		}

		private static Message obtainMessage(int what, int arg1) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			return msg;
		}
	}

	private String authorId;
	private String referrer;
	private int tabId;

	/**
	 * Starts at 1 and resetPageNum restores it to 1; a server reply of 0 blocks further load-more
	 * requests.
	 */
	private int nextPageNum = 1;
	private BaseRequest request;
	private boolean cancelled = false;
	private boolean loading = false;
	private long requestStartTime = 0;
	private String cacheKey;

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private EventDispatcher dispatcher = new EventDispatcher();

	public Handler getHandler() {
		return mainHandler;
	}

	public EventDispatcher getDispatcher() {
		return dispatcher;
	}

	public boolean isNetworkAvailable() {
		return NetworkUtils.isConnectedCached();
	}

	public String getListName() {
		return "author_video_list";
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

	public int requestMore(String way) {
		// When offline, message 2 is posted and 3 is returned without touching the loading flag.
		if (!isNetworkAvailable()) {
			getDispatcher().postMessage(2);
			return 3;
		}
		return requestPage(3, way);
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public void addObserver(final Observer<Message> observer) {
		if (observer == null) {
			return;
		}
		getDispatcher().addObserver(observer);
	}

	public void removeObserver(Observer<Message> observer) {
		if (observer == null) {
			return;
		}
		getDispatcher().removeObserver(observer);
	}

	public void resetPageNum() {
		nextPageNum = 1;
	}

	public void setNextPageNum(int nextPageNum) {
		this.nextPageNum = nextPageNum;
	}

	/**
	 * 加载指定页面的内容(可以是某页更多, 某页刷新)
	 * 
	 * @param requestType
	 *            0: 首次加载, 1: 刷新, 3: 加载更多
	 * @param way
	 *            统计上报的触发方式
	 * @return 0:正常返回 1:正在加载 2:无法加载下一页 4:无authorid
	 */
	public int requestPage(final int requestType, final String way) {
		// An empty author id posts 2 and returns 4 before any paging or loading check.
		if (TextUtils.isEmpty(authorId)) {
			getDispatcher().postMessage(2);
			return 4;
		}
		if (!canRequest(requestType)) {
			return 2;
		}

		// The loading flag stays set until LoadCallback clears it, so a call made during a load
		// returns 1.
		if (loading) {
			return 1;
		}

		loading = true;
		// 异步上报请求统计
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				reportListRequest(requestType, way);
			}
		});
		request = createRequest(requestType, way, new LoadCallback());
		getHandler().postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				if (request != null) {
					// Marks the start of the elapsed time that reportLoadResult logs.
					requestStartTime = System.currentTimeMillis();
					request.execute();
				}
			}
		});
		return 0;
	}

	/**
	 * A first load (0) or refresh (1) is always allowed. Load-more (3) needs nextPageNum > 0, and
	 * a nextPage of 0 marks the last page.
	 */
	private boolean canRequest(int requestType) {
		return (requestType == 1 || requestType == 0)
				|| nextPageNum > 0;
	}

	public BaseRequest createRequest(int requestType, String way,
                                     LoadCallback callback) {
		// Tab 0 uses AuthorVideoListRequest2 and every other tab uses AuthorVideoListRequest; an
		// authorId of "0" is sent as "1".
		if(tabId == 0) {
			return AuthorVideoListRequest2.create(requestType, way,
					"0".equals(authorId) ? "1" : authorId, nextPageNum,
					getListName(), new LoadCallback());
		} else {
			return AuthorVideoListRequest.fetchAuthorVideos(requestType, way,
					"0".equals(authorId) ? "1" : authorId, nextPageNum,
					getListName(), new LoadCallback());
		}
	}

	/**
	 * Keeps only UGCVideo instances because FeedCache stores UGCVideo lists; other item types are
	 * dropped from the cache but still posted to the view.
	 */
	private List<UGCVideo> toVideoItems(List<UGCVideoItem> list) {
		List<UGCVideo> videos = new ArrayList<UGCVideo>();
		for (UGCVideoItem item : list) {
			if (item instanceof UGCVideo) {
				videos.add((UGCVideo) item);
			}
		}
		return videos;
	}

	public boolean isFollowing() {
		return UserInfoUtils.isCurrentUser(authorId);
	}

	/**
	 * An empty way skips reporting, and any request type other than 0, 1 or 3 logs nothing.
	 */
	protected synchronized void reportListRequest(int requestType, String way) {
		if (TextUtils.isEmpty(way)) {
			return;
		}
		switch (requestType) {
			case 0:
				Analytics.getInstance().logEvent(
					"ugc_video",
					"action", "request_list_first",
					"uid", UgcFeedParser.getCurrentUid(),
					"refer", referrer,
					"next_page_num", nextPageNum,
					"way", way);
				break;
			case 1:
				Analytics.getInstance().logEvent(
					"ugc_video",
					"action", "request_list_refresh",
					"uid", UgcFeedParser.getCurrentUid(),
					"refer", referrer,
					"next_page_num", nextPageNum,
					"way", way);
				break;
			case 3:
				Analytics.getInstance().logEvent(
					"ugc_video",
					"action", "request_list_more",
					"uid", UgcFeedParser.getCurrentUid(),
					"refer", referrer,
					"next_page_num", nextPageNum,
					"way", way);
				break;
		}
	}

	protected synchronized void reportLoadResult(boolean success, long elapsed) {
		Analytics.getInstance().logEvent(
			"ugc_video",
			"action", "load_video",
			"uid", authorId,
			"tabid", tabId,
			"time", elapsed,
			"succ", success ? 1 : 0);
	}

	protected class LoadCallback implements BaseRequest.Callback2 {
		@Override
		public void onSuccess(BaseRequest.Result result) {
			// Cleared before the cancelled check, so even a cancelled loader accepts new requests.
			loading = false;
			if (!cancelled) {
				if (result != null) {
					try {
						int requestTag = result.requestTag;
						@SuppressWarnings("unchecked")
						List<UGCVideoItem> data = (List<UGCVideoItem>) result.data;
						// The result's nextPage is the next page number. It is stored as the
						// cache offset so restoreFromCache can resume from it; 0 ends paging and
						// posts 7.
						nextPageNum = result.nextPage;

						FeedCache.getInstance().setOffset(cacheKey, nextPageNum);

						if (nextPageNum == 0) {
							getDispatcher().postMessage(7);
						}

						boolean delayNoMore = false;
						// For requestTag 0 or 1, the list and the cache are replaced (message 5),
						// and requestTag 0 also posts 3. Any other value appends (message 6), and a
						// null data list posts nothing.
						if (requestTag == 1 || requestTag == 0) {
							List<UGCVideoItem> listItemInfoClone = new ArrayList<UGCVideoItem>();
							if (data != null) {
								listItemInfoClone.addAll(data);
							}
							getDispatcher().postMessage(5, listItemInfoClone);
							if (requestTag == 0) {
								getDispatcher().postMessage(3);
							}

							FeedCache.getInstance().setItems(cacheKey, toVideoItems(listItemInfoClone));

							delayNoMore = true;
						} else {
							if (data != null) {
								List<UGCVideoItem> listItemInfoClone = new ArrayList<UGCVideoItem>();
								listItemInfoClone.addAll(data);
								getDispatcher().postMessage(6, listItemInfoClone);

								FeedCache.getInstance().appendItems(cacheKey, toVideoItems(listItemInfoClone));
							}
						}

						// Message 4 arrives 50 ms later on the main handler, after message 1 below
						// has already been posted.
						if (delayNoMore) {
							getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									getDispatcher().postMessage(4);
								}
							}, 50);
						}
						// Message 1 is posted after every handled result, including when parsing
						// throws.
						getDispatcher().postMessage(1,
								isFollowing() ? 1 : 0);
					} catch (Exception e) {
						// Ignore exception here.
						getDispatcher().postMessage(1,
								isFollowing() ? 1 : 0);
					}
				} else {
					// A null result posts 2 but is still reported as a success below.
					getDispatcher().postMessage(2);
				}
			}
			// Timing is reported even for a cancelled loader.
			long reportTime = System.currentTimeMillis() - requestStartTime;
			reportLoadResult(true, reportTime);
		}

		@Override
		public void onError(Exception e) {
			loading = false;
			if (!cancelled) {
				getDispatcher().postMessage(2);
			}
			long reportTime = System.currentTimeMillis() - requestStartTime;
			reportLoadResult(false, reportTime);
		}
	}

	public void cancel() {
		// The running request is not stopped; its callback still runs, but it posts no messages.
		cancelled = true;
	}
}
