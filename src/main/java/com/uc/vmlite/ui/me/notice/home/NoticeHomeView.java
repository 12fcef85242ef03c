/*
 * Lays out the notice home screen as a FrameLayout: a fixed-height header on top, a
 * pull-to-refresh list below it and a centered loading view that starts hidden. When the IM
 * storage migration is enabled, a storage-permission banner may sit above the list; otherwise the
 * migration is started here. The owner feeds items through setItems, clears the spinner with
 * stopRefreshing and gets pull events through RefreshListener.
 */
package com.uc.vmlite.ui.me.notice.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.permission.core.PermissionUtils;
import com.uc.vmlite.ui.me.notice.home.data.NoticeData;
import com.uc.vmlite.ui.ugc.im.service.ImSqlMigrator;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.loadingdrawable.LogoLoadingView;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;

import java.util.List;

public class NoticeHomeView extends FrameLayout {
	private PullRefreshLayout refreshLayout;
	private NoticeHomeAdapter adapter;
	private RecyclerViewWithHeaderAndFooter recyclerView;
	private MessageActionListener itemListener;
	private final int headerHeight;
	private View loadingView;
	private View headerView;
	private RefreshListener refreshListener;

	public NoticeHomeView(Context context, View header, MessageActionListener listener, RefreshListener refreshListener) {
		super(context);
		// The same height is used for the header and as the list's top margin, so the list starts
		// right below the header.
		headerHeight = (int) getResources().getDimension(R.dimen.general_size_44dp);
		itemListener = listener;
		headerView = header;
		this.refreshListener = refreshListener;
		init();
		setFitsSystemWindows(true);
	}

	private void init() {
		setFitsSystemWindows(true);
		setBackgroundColor(getResources().getColor(R.color.bg_color));
		if (headerView != null) {
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
			addView(headerView, params);
		}
		//pull refresh
		refreshLayout = new PullRefreshLayout(getContext());
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Without this margin the list would be drawn under the header, since FrameLayout stacks
		// its children.
		params.topMargin = headerHeight;
		addView(refreshLayout, params);
		LinearLayout recycleLayout = new LinearLayout(getContext());
		recycleLayout.setOrientation(LinearLayout.VERTICAL);
		recyclerView = new RecyclerViewWithHeaderAndFooter(getContext());
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		if (ImSqlMigrator.enabled) {
			// The banner shows only when write storage permission is missing and the pref still
			// allows asking (default true). Once NoticePermission writes false, or the permission
			// is granted, migrateIfNeeded runs instead.
			if (!PermissionUtils.hasPermissions(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") &&
					PrefUtils.getBoolean("notice_deny_no_ask", true)) {
				recycleLayout.addView(new NoticePermission(getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				ImSqlMigrator.migrateIfNeeded();
			}
		}
		recycleLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refreshLayout.addView(recycleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Pull gestures go through refreshRequested, which does nothing when no listener was
		// given.
		refreshLayout.setOnRefreshListener(() -> refreshRequested());
		loadingView = new LogoLoadingView(getContext());
		int loadingSize = DeviceUtils.dpToPx(66.0F, getContext());
		params = new LayoutParams(loadingSize, loadingSize);
		params.gravity = Gravity.CENTER;
		addView(loadingView, params);
		// The loading view is added last so it draws above the list, but it starts hidden.
		loadingView.setVisibility(View.GONE);
		//adapter
		adapter = new NoticeHomeAdapter(getContext());
		adapter.setItemListener(itemListener);
		recyclerView.setAdapter(adapter);
		// Called once the list container has been added as the refresh layout's child.
		refreshLayout.findTargetView();
	}

	private void refreshRequested() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void setItems(List<NoticeData> items) {
		adapter.setItems(items);
	}

	public void stopRefreshing() {
		refreshLayout.setRefreshing(false);
	}

	public void notifyDataChanged() {
		// Redraws the current items without replacing them; used after an unread count changes.
		adapter.notifyItemsChanged();
	}

	public interface RefreshListener {

		void onRefresh();
	}
}
