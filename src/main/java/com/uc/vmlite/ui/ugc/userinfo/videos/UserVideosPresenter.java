/*
 * Builds a user's video page from one or two tabs, each pairing a UserVideoItemView with its own
 * VideoListLoader. On the first call, load() creates tab 0, and creates tab 1 only when authorId
 * is the current user; it then fills the visible tab from FeedCache or by requesting page 0. Later
 * calls to load() refresh the existing tabs instead. Loader messages reach the tab view through an
 * observer, which also notifies the Listener and clears that tab's auto-load flag. After that,
 * page switches and refreshes no longer request data for that tab. onDestroyImpl detaches every
 * observer and cancels every loader.
 */
package com.uc.vmlite.ui.ugc.userinfo.videos;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.stat.present.PresentTracker;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoItem;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoPage;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoUtils;
import com.uc.vmlite.widgets.ScrollHelper;

import java.util.ArrayList;
import java.util.List;

public class UserVideosPresenter extends UserInfoPage {
	public interface Listener {
		void onDataChanged();

		void onItemSelected(ScrollHelper.Scrollable scrollable);
	}

	protected static class TabState {
		public UserVideoItemView view;
		public VideoListLoader presenter;
		public Observer<Message> observer;
		public int tabType;
	}

	private String authorId;
	private String referrer;
	private Context context;
	private Listener listener;

	private UserVideosView userVideosView = null;
	/**
	 * Keys are the tab positions 0 and 1, which are also the ViewPager positions, so get(position)
	 * and valueAt(i) reach the same tab.
	 */
	private SparseArray<TabState> tabs = new SparseArray<TabState>();

	/**
	 * Cleared by the matching tab's observer on its first message; while true, selecting or
	 * refreshing that tab requests page 0.
	 */
	private boolean autoLoadFirstTab = true;
	private boolean autoLoadSecondTab = true;

	public UserVideosPresenter(Context context, String authorId,
			String referrer, Listener listener) {
		this.authorId = authorId;
		this.referrer = referrer;
		this.context = context;
		this.listener = listener;

		initView();
	}

	private void initView() {
		if (userVideosView == null) {
			userVideosView = new UserVideosView((Activity) context);
		}
	}

	@Override
	public View createView() {
		return userVideosView;
	}

	public SparseArray<TabState> getTabs() {
		return tabs;
	}

	public boolean isFollowing() {
		return UserInfoUtils.isCurrentUser(authorId);
	}

	public Handler getMainHandler() {
		// Each call returns a new Handler bound to the main looper.
		return new Handler(Looper.getMainLooper());
	}

	public VideoListLoader createLoader() {
		return new VideoListLoader();
	}

	private void initTabs(final UserVideosView view,
			final String authorId, final String referrer) {
		// Emptied first so a rebuild never keeps TabState entries, and their observers, from an
		// earlier build.
		getTabs().clear();
		getTabs().put(0, createTab(authorId, referrer, 0));
		if (isFollowing()) {
			getTabs().put(1, createTab(authorId, referrer, 1));
		}

		Handler handler = getMainHandler();
		final List<UserVideoItemView> list = new ArrayList<UserVideoItemView>();
		int count = getTabs().size();
		for (int i = 0; i < count; i++) {
			list.add(getTabs().valueAt(i).view);
		}
		view.setItems(list, createPageListener(list));
		view.setTabsVisible(isFollowing());
		if (listener != null) {
			// Index 0 always exists because tab 0 is always created above.
			listener.onItemSelected(list.get(0));
		}
		// Posted to the main looper so restoreFromCache runs after setItems and setTabsVisible
		// have returned, when getCurrentTabIndex reflects the new pager.
		handler.post(new Runnable() {

			@Override
			public void run() {
				restoreFromCache(view, authorId);
			}
		});
	}

	private void restoreFromCache(UserVideosView view, final String authorId) {
		// Only the current tab is restored here; another tab loads later, when it is selected and
		// its auto-load flag is still set.
		String cacheKey = buildTabCacheKey(authorId,
				getTabs().get(view.getCurrentTabIndex()).tabType);
		List<UGCVideo> cacheItems = FeedCache.getInstance().getItems(cacheKey);
		int offset = FeedCache.getInstance().getOffset(cacheKey);
		// The cache is used only when it has items and a positive offset, otherwise page 0 is
		// requested. Example: an offset of 3 sets nextPageNum to 3, so the next load-more asks for
		// page 3.
		if (cacheItems != null && offset > 0) {
			List<UGCVideoItem> items = new ArrayList<UGCVideoItem>(cacheItems);
			VideoListLoader presenter = getTabs().get(view.getCurrentTabIndex()).presenter;
			presenter.setNextPageNum(offset);
			// Sent through the loader's dispatcher so the tab observer handles cached items
			// exactly like a network result: 5 with the list, then 1 with the current-user flag.
			presenter.getDispatcher().postMessage(5, items);
			presenter.getDispatcher().postMessage(1, isFollowing() ? 1 : 0);
		} else {
			getTabs().get(view.getCurrentTabIndex()).presenter.requestPage(0, "normal");
		}
	}

	public void setAutoLoadFirstTab(boolean autoLoadFirstTab) {
		this.autoLoadFirstTab = autoLoadFirstTab;
	}

	public void setAutoLoadSecondTab(boolean autoLoadSecondTab) {
		this.autoLoadSecondTab = autoLoadSecondTab;
	}

	private ViewPager.OnPageChangeListener createPageListener(final List<UserVideoItemView> list) {
		return new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				Log.d("OnPageChangeListener", "postion: " + position);

				if (listener != null) {
					listener.onItemSelected((ScrollHelper.Scrollable) list.get(position));
				}
				// && binds tighter than ||, so this reads (tab 0 and its flag) or (tab 1 and its
				// flag).
				if (getTabs().get(position).tabType == 0 && autoLoadFirstTab
						|| getTabs().get(position).tabType == 1 && autoLoadSecondTab) {
					getTabs().get(position).presenter.requestPage(0, "normal");
				}

				// A no-argument Handler binds to the calling thread's looper. After 350 ms it logs
				// the tab: position 0 as "author_video", any other position as "author_like".
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (list != null && !list.isEmpty()
									&& list.get(position) != null) {
								String action = position == 0 ? "author_video" : "author_like";
								Analytics.getInstance().logEvent(
									"ugc_author_follow_tab",
									"tab_name", action);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 350);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
	}

	public void updateTabTitles(int videoCount, int likeCount) {
		userVideosView.updateTabTitles(videoCount, likeCount);
	}

	private TabState createTab(final String authorId, final String referrer,
			int tabType) {
		// Each tab gets its own key, so the tabs read and write separate cache entries.
		final String cacheKey = buildTabCacheKey(authorId, tabType);
		final TabState tab = new TabState();
		tab.tabType = tabType;
		// The view and the loader get the same cacheKey, so both work on the same FeedCache entry.
		tab.view = new UserVideoItemView(context, this, tabType, referrer, cacheKey);
		VideoListLoader presenter = createLoader();
		presenter.setAuthorId(authorId);
		presenter.setReferrer(referrer);
		presenter.setTabId(tabType);
		presenter.setCacheKey(cacheKey);
		tab.presenter = presenter;
		// Runs for any message, including the error message 2, so a failed first load still turns
		// off auto-loading for the tab.
		tab.observer = new Observer<Message>() {
			@Override
			public void onChanged(Message msg) {
				tab.view.handleMessage(msg);
				if (listener != null) {
					listener.onDataChanged();
				}
				if (tab.tabType == 0) {
					autoLoadFirstTab = false;
				} else if (tab.tabType == 1) {
					autoLoadSecondTab = false;
				}
			}
		};
		// Observed forever, so the observer stays attached until onDestroyImpl removes it.
		tab.presenter.addObserver(tab.observer);
		return tab;
	}

	private String buildCacheKey(String authorId) {
		return "author_video_list" + authorId;
	}

	private String buildTabCacheKey(String authorId, int tabType) {
		// Tab 0 keeps the plain key; the likes tab uses a separate entry.
		return tabType == 1 ? buildCacheKey(authorId) + "_like" : buildCacheKey(authorId);
	}

	@Override
	public void onStopImpl() {
		PresentTracker.getInstance().removePresent("UserVideosPresenter");
	}

	public void load() {
		// An empty tab set means this is the first load; later calls only refresh.
		if (getTabs().size() == 0) {
			initTabs(userVideosView, authorId, referrer);
		} else {
			refreshTabs();
		}
	}

	public void refreshTabs() {
		int count = getTabs().size();
		for (int i = 0; i < count; i++) {
			TabState state = getTabs().valueAt(i);
			if (state.tabType == 0 && autoLoadFirstTab
					|| state.tabType == 1 && autoLoadSecondTab) {
				// Paging restarts at 1 before page 0 is requested; request type 0 always passes
				// the loader's canRequest check.
				state.view.enableLoadMore();
				state.presenter.resetPageNum();
				state.presenter.requestPage(0, "normal");
			}
		}
	}

	public int loadMoreAt(int index) {
		TabState state = getTabs().valueAt(index);
		if (state == null) {
			// 3 is the same code requestMore returns when the network is down.
			return 3;
		}
		return state.presenter.requestMore("scroll_to_bottom");
	}

	public int retryAt(int index) {
		TabState state = getTabs().valueAt(index);
		if (state == null) {
			return 3;
		}
		// A retry reloads from the start with request type 0, tagged "retry" in analytics.
		return state.presenter.requestPage(0, "retry");
	}

	@Override
	public void onStartImpl() {
		PresentTracker.getInstance().addPresent("UserVideosPresenter");
		if (userVideosView != null) {
			userVideosView.onPause();
		}
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroyImpl() {
		int count = getTabs().size();
		for (int i = 0; i < count; i++) {
			TabState state = getTabs().valueAt(i);
			// The observer is removed before cancel so no later message can reach the view; cancel
			// itself only sets a flag in the loader.
			state.presenter.removeObserver(state.observer);
			state.presenter.cancel();
		}
		userVideosView.clearItems();
	}
}
