/*
 * Binds NoticeMsg items to SimpleItemView rows and wires their taps. Each bind computes the name
 * line in buildUserNames and passes it with the message to SimpleItemView.bind. It then sets three
 * listeners: the whole row opens the message's video detail, while the avatar container and the
 * name open the sender's profile or, with several senders, the user list. The listeners capture
 * the message of the current bind, so a recycled row acts on what it now shows.
 */
package com.uc.vmlite.ui.me.notice.system;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class NoticeSystemAdapter extends BaseRecyclerAdapter {

  @Override
  public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    SimpleItemView itemView = new SimpleItemView(parent.getContext());
    itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    return new ItemViewHolder(itemView);
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Skips positions past the list and items that are not NoticeMsg, leaving the row as it was
    // last bound.
    if (getItems().size() <= position || !(getItems().get(position) instanceof NoticeMsg)) {
      return;
    }
    NoticeMsg content = (NoticeMsg) getItems().get(position);

    if (holder instanceof ItemViewHolder) {
      ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
      SimpleItemView itemView = itemViewHolder.itemView;
      itemView.bind(content, buildUserNames(content, content.getUser()));
      bindCoverClick(itemViewHolder, content);
      bindListeners(itemViewHolder, content);
    }

  }

  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  /**
   * A type 6 message with a non-empty content title shows that title instead of names. Otherwise
   * the last two users are named and the rest are counted. For A,B,C,D the count is 4 - 2 = 2,
   * giving "C,D and other 2 users". Two users give "A,B", one user gives its nickname, and none
   * gives an empty string.
   */
  private String buildUserNames(NoticeMsg data, List<User> userList) {

    if (data.getBizType() == 6 && data.getContent() != null && !TextUtils.isEmpty(data.getContent().getTitle())) {
      return data.getContent().getTitle();
    }

    if (userList == null || userList.isEmpty()) {
      return "";
    }
    String twoTitle = "";
    if (userList.size() > 1) {
      if (userList.size() > 2) {
        int count = userList.size() - 2;
        twoTitle =
            userList.get(userList.size() - 2).getNickname() + ","
                + userList.get(userList.size() - 1).getNickname() + ' ' + "and" + ' ' + "other" + ' ' + count + ' '
                + "users";
      } else {
        for (User user : userList) {
          if (TextUtils.isEmpty(twoTitle)) {
            twoTitle = user.getNickname();
          } else {
            twoTitle += ("," + user.getNickname());
          }
        }
      }
    } else {
      twoTitle = userList.get(0).getNickname();
    }
    return twoTitle;
  }

  private void bindCoverClick(ItemViewHolder holder, NoticeMsg item) {
    holder.itemView.setOnClickListener(clickedView -> onCoverClick(item, clickedView));
  }

  /**
   * A null message opens nothing; otherwise the message's video opens in detail with the
   * "notice_official" source.
   */
  private static void onCoverClick(NoticeMsg item, View view) {
    if (item == null) {
      return;
    }
    NavigationUtils.openVideoDetail(item.getVideo(), "notice_official");
  }

  private void onContentClick(NoticeMsg item, View view) {
    openNotice(view.getContext(), item);
  }

  private void bindListeners(ItemViewHolder holder, NoticeMsg data) {
    SimpleItemView itemView = holder.itemView;
    ((View) itemView.singleAvatar.getParent()).setOnClickListener(clickedView -> onContentClick(data, clickedView));
    itemView.nameText.setOnClickListener(clickedView -> onTitleClick(data, clickedView));
  }

  private void onTitleClick(NoticeMsg item, View view) {
    openNotice(view.getContext(), item);
  }

  /**
   * No users means there is no target, so the tap does nothing. Several users open the list of
   * them, and a single user opens that user's profile.
   */
  private void openNotice(Context context, NoticeMsg item) {
    List<User> userList = item.getUser();
    if (userList == null || userList.isEmpty()) {
      return;
    }
    // goto details
    if (userList.size() > 1) {
      NavigationUtils.openNoticeUserList(context, item);
    } else {
      NavigationUtils.openUserInfo(context, userList.get(0).getUid(), "notice_official");
    }

  }

  class ItemViewHolder extends RecyclerView.ViewHolder {

    SimpleItemView itemView;

    ItemViewHolder(View v) {
      super(v);
      itemView = (SimpleItemView) v;
    }
  }
}
