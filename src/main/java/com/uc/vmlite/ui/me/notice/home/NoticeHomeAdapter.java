/*
 * Shows the notice home list, mixing three row kinds: plain notice rows, chat rows and stranger
 * rows. getItemViewType maps each NoticeData item type to a view type, and onCreateViewHolder
 * builds the matching custom view wrapped in a holder. onBindViewHolder passes the item and the
 * shared action listener into that view. Chat and stranger rows are bound with the ImUserInfo
 * taken from a NoticeChatItem and with image options made once per adapter.
 */
package com.uc.vmlite.ui.me.notice.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.ui.me.notice.home.data.NoticeChatItem;
import com.uc.vmlite.ui.me.notice.home.data.NoticeData;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.item.SimpleChatListItem;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.item.StrangerItem;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class NoticeHomeAdapter extends BaseRecyclerAdapter<NoticeData> {
	private Context context;
	private MessageActionListener itemListener;
	private final DisplayImageOptions imageOptions;

	public NoticeHomeAdapter(Context context) {
		this.context = context;
		// Built once and shared by every chat and stranger row bind.
		imageOptions = ImageLoaderManager.createPlaceholderOptions(0);
	}

	public void setItems(List<NoticeData> items) {
		replaceItems(items);
	}

	public void setItemListener(MessageActionListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override public int getItemViewType(int position) {
		// A position past the end keeps -1, which yields view type -1.
		int type = -1;
		if (position < items.size()) {
			type = ((NoticeData) items.get(position)).getItemType();
		}
		if (type == -1) return -1;
		// Item type 5 becomes view type 2 (chat row), 6 becomes 3 (stranger row), and every other
		// type, such as 1 to 4, becomes 1 (plain row).
		if (type == 5) return 2;
		else if (type == 6) return 3;
		else return 1;
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		if (type == 1) return new NormalViewHolder(new NoticeNormalItem(context));
		else if (type == 2) return new ChatViewHolder(new SimpleChatListItem(context));
		else if (type == 3) return new StrangerViewHolder(new StrangerItem(context));
		// Only view types 1 to 3 get a holder; -1 and any other value reach this line.
		return null;
	}

	@SuppressWarnings("unchecked") @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof NormalViewHolder) {
			((NormalViewHolder) holder).normalItem.bind(this.items.get(position), position, this.itemListener);
		} else if (holder instanceof StrangerViewHolder) {
			// A stranger or chat row is bound only when its item is a NoticeChatItem, since the
			// ImUserInfo is read from it.
			if (items.get(position) instanceof NoticeChatItem) {
				ImUserInfo userInfo = ((NoticeChatItem) items.get(position)).getChatItem();
				((StrangerViewHolder) holder).strangerItem.bind(userInfo, position, this.itemListener, imageOptions);
			}
		} else if (holder instanceof ChatViewHolder) {
			if (items.get(position) instanceof NoticeChatItem) {
				ImUserInfo userInfo = ((NoticeChatItem) items.get(position)).getChatItem();
				((ChatViewHolder) holder).chatItem.bind(userInfo, position, this.itemListener, imageOptions);
			}
		}
	}

	class NormalViewHolder extends RecyclerView.ViewHolder {
		public NoticeNormalItem normalItem;

		public NormalViewHolder(View view) {
			super(view);
			// The holder's view is the row view itself, so the cast recovers it for binding.
			this.normalItem = (NoticeNormalItem) view;
		}

	}

	private class ChatViewHolder extends RecyclerView.ViewHolder {
		SimpleChatListItem chatItem;

		public ChatViewHolder(View view) {
			super(view);
			this.chatItem = (SimpleChatListItem) view;
		}
	}

	private class StrangerViewHolder extends RecyclerView.ViewHolder {
		StrangerItem strangerItem;

		public StrangerViewHolder(View view) {
			super(view);
			this.strangerItem = (StrangerItem) view;
		}
	}
}
