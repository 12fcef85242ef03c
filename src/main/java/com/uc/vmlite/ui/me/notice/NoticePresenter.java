package com.uc.vmlite.ui.me.notice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.push.PushTypes;
import com.uc.base.router.DeepLink;
import com.uc.vmlite.entity.Msg;
import com.uc.vmlite.entity.TrumpetMsg;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.entity.UserMsg;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.red.RedControl;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;
import com.uc.vmlite.utils.NetworkUtils;

/**
 * Presenter for the notice list. It connects NoticeViewModel to NoticeView and routes item clicks
 * by message class and type.
 */
public class NoticePresenter extends LifecyclePresenter implements NoticeView.ViewCallback, NoticeListener {

	private NoticeViewModel dataSource;
	private NoticeView      noticeView;
	private Context         context;

	public NoticePresenter(Context context, NoticeView view) {
		this.context = context;
		dataSource = new NoticeViewModel(this);
		noticeView = view;
		view.setViewCallback(this);
		// Observing starts in the constructor, before onCreateImpl issues the first load, so the
		// view receives that load's results.
		dataSource.observe(this, noticeView);
	}

	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
		noticeView.registerEventBus();
		// The first load uses state 0, which onLoadStateChanged shows as the full loading
		// progress.
		dataSource.loadNotices(0, "0", "");
	}

	@Override
	protected void onDestroyImpl() {
		noticeView.unregisterEventBus();
	}

	@Override
	protected void onStartImpl() {
	}

	@Override
	protected void onStopImpl() {
	}

	@Override
	public void onLoadStateChanged(int loadState) {
		// The empty view is hidden on every state change. onLoadFinished shows it again only when
		// the list is still empty.
		noticeView.hideEmptyView();
		if (loadState == 0) {
			noticeView.showLoadingProgress();
		} else if (loadState == 2) {
			noticeView.showLoadMore();
		}
	}

	@Override
	public void onLoadFinished(int loadState) {
		// Listed notices count as read, so the badges ask the server for the unread count again.
		RedControl.refreshBadge(3, loadState);
		if (loadState == 1) {
			noticeView.stopRefresh();
		} else if (loadState == 2) {
			noticeView.hideLoadMore();
			// The load-more footer is removed when a state-2 load finishes with nothing in the
			// list.
			if (dataSource.getCount() == 0) {
				noticeView.removeLoadMoreFooter();
			}
		} else {
			noticeView.hideLoadingProgress();
		}

		// This check runs for every state, so any load that ends with zero items shows the empty
		// view.
		if (dataSource.getCount() <= 0) {
			noticeView.showEmptyView();
		}
	}

	@Override
	public void onItemClick(int position) {
		Msg message = dataSource.getMessage(position);
		if (message == null) {
			return;
		}
		if (message instanceof UserMsg) {
			UserMsg userMsg = (UserMsg) message;
			// message types that open the video itself
			if (userMsg.getMtype() == 2 ||
			    userMsg.getMtype() == 7 ||
			    userMsg.getMtype() == 11) {
				if (userMsg.getItem() != null) {
					NavigationUtils.openVideoDetail(userMsg.getItem(), "notice_feed");
				}
			} else if (userMsg.getMtype() == 5) {
				if (userMsg.getListUser() != null) {
					// One user opens that profile. Any other size, including zero, opens the user
					// list.
					if (userMsg.getListUser().size() == 1)
						NavigationUtils.openUserInfo(context, ((User) userMsg.getListUser().get(0)).getUid(), "notice_feed");
					else {
						NavigationUtils.openNoticeUserList(context, userMsg);
					}
				}
			} else if (userMsg.getMtype() == 3 || userMsg.getMtype() == 4) {
				// Types 3 and 4 need both the item and the first user's cid. Without both, the
				// click does nothing.
				if (userMsg.getItem() != null && userMsg.getListUser() != null && !userMsg.getListUser().isEmpty()) {
					NavigationUtils.openVideoDetail(userMsg.getItem(), ((User) userMsg.getListUser().get(0)).getCid(), "notice_feed");
				}
			}
		} else if (message instanceof TrumpetMsg) {
			TrumpetMsg trumpetMsg = (TrumpetMsg) message;
			String type = trumpetMsg.getType();
			String key = trumpetMsg.getKey();
			// A trumpet message with an empty key is ignored whatever its type.
			if (TextUtils.isEmpty(key)) {
				return;
			}

			if (PushTypes.PushTarget.url.name().equals(type)) {
				NavigationUtils.openUgcWebView(context, key, "", "", true, "notice");
			} else if (PushTypes.PushTarget.video_detail.name().equals(type)) {
				VideoDetailLauncher.launchById(key, "notice");
			} else if (PushTypes.PushTarget.topic_detail.name().equals(type)) {
				NavigationUtils.openTopic(context, key, "notice");
			} else {
				// Types not matched above go to DeepLink with the raw type and key.
				DeepLink.openByType(context, type, key, "notice");
			}
		}
	}

	/**
	 * Last visible row index recorded through onScrolled. When the list goes idle with that index
	 * on the load-more footer (equal to the count), the next page is fetched.
	 */
	private int lastCount;

	@Override
	public void onScrollStateChanged(int currentItem) {
		if (lastCount == dataSource.getCount() && currentItem == 0) {
			if (NetworkUtils.isConnectedCached()) {
				// Fetches the next page (state 2, "1") from the last seq. It is skipped when the
				// cached connectivity state says offline.
				dataSource.loadNotices(2, "1", dataSource.getLastSeq());
			}
		}
	}

	@Override
	public void onScrolled(int count) {
		lastCount = count;
	}

	@Override
	public void onRefresh() {
		dataSource.loadNotices(1, "0", "");
	}
}
