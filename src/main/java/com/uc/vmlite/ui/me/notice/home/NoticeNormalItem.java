package com.uc.vmlite.ui.me.notice.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.me.notice.home.data.NoticeData;
import com.uc.vmlite.ui.me.notice.home.data.NoticeTypeItem;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.widgets.RedView;

/**
 * Row view for one NoticeTypeItem; other NoticeData types only get click handlers.
 */
public class NoticeNormalItem extends FrameLayout {
	private TextView titleView;
	private ImageView icon;
	private View redDot;
	private RedView redView;

	public NoticeNormalItem(Context context) {
		this(context, null);
	}

	public NoticeNormalItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoticeNormalItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.notice_normal_item, this);
		icon = (ImageView) findViewById(R.id.iv_message_cover);
		redView = (RedView) findViewById(R.id.item_redview_count);
		redDot = findViewById(R.id.message_red_point);
		titleView = (TextView) findViewById(R.id.tv_title);
	}

	public void bind(NoticeData itemData, int position, MessageActionListener messageActionListener) {
		// Clicks are rebound on every bind because the captured position changes when the view is
		// reused.
		bindClicks(position, messageActionListener);
		if (itemData instanceof NoticeTypeItem) {
			NoticeTypeItem item = (NoticeTypeItem) itemData;
			titleView.setText(item.getTitle());
			int unread = item.getUnreadCount();
			// The group-message row is recognized by its title text, so it must equal the
			// link_group_message string. That row shows a plain dot; others show a count badge.
			if (item.getTitle().equals(getContext().getResources().getString(R.string.link_group_message))) {
				int vis = (unread > 0) ? View.VISIBLE : View.GONE;
				redDot.setVisibility(vis);
			} else {
				redDot.setVisibility(View.GONE);
				redView.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
				redView.setRedCount(unread);
			}
			icon.setImageResource(item.getIconRes());
		}
	}

	private void bindClicks(final int position, final MessageActionListener itemActionListener) {
		setOnClickListener(view -> onItemClick(itemActionListener, position, view));
		setOnLongClickListener(view -> onItemLongClick(itemActionListener, position, view));
	}

	/**
	 * A null listener makes both click and long click no-ops.
	 */
	private static void onItemClick(final MessageActionListener itemActionListener, final int position, final View view) {
		if (itemActionListener != null) {
			itemActionListener.onRowClick(position);
		}
	}

	private static boolean onItemLongClick(final MessageActionListener itemActionListener, final int position, final View view) {
		if (itemActionListener != null) {
			itemActionListener.onActionViewClicked(position, view);
		}
		// The long press is not marked as consumed.
		return false;
	}

}
