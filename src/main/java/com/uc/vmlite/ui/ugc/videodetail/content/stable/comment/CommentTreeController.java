/*
 * Connects the comment panel view to CommentTreeDataManager and reports results to a
 * CommentEventListener owned by the host. setVideo binds the video, resets the view, sets the
 * stats base parameters and starts the first load. Load results go into the view and set the
 * manager's hasMore flag. The class receives the view's touch, close and scroll callbacks, row
 * taps and long presses as CommentActionListener, and long-press menu picks as ItemActionListener.
 * It turns them into publish, resend, delete, copy, expand or collapse calls whose callbacks
 * update rows and the comment count. Long presses and row actions first require login.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.stable.comment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.common.LabelItem;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.DetailDuetUtils;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentStats;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.CommentActionListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.CommentMenuAdapter;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.ItemUpdateListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.PageCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.SubmitCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentGroupListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentTreeDataManager;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.ReplyItem;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiHelper;
import com.uc.vmlite.ui.ugc.im.ui.action.ItemActionListener;
import com.uc.vmlite.ui.ugc.videodetail.comment.CommentUtil;
import com.uc.vmlite.ui.ugc.videodetail.content.BaseVideoContent;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.ToastUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommentTreeController extends BaseVideoContent
    implements CommentActionListener, ItemActionListener,
    CommentTreeContent.CommentTreeListener {
  /**
   * Built with this controller as its listener, so this object serves as both the view's
   * CommentTreeListener and the adapter's CommentActionListener.
   */
  private CommentTreeContent contentView;
  private CommentEventListener callback;

  private CommentTreeDataManager dataManager;

  /**
   * The long-press menu. It reports picks back through this controller's ItemActionListener
   * methods, and setVideo gives it the uploader's id.
   */
  private CommentMenuAdapter actionMenu;

  /**
   * Menu actions pass the item as Object, and it must be a CommentItem. CommentMenuAdapter's action
   * codes are 1 delete, 2 reply, 3 copy and 4 resend, which ItemActionHelper hands to onReport,
   * onDelete, onResend and onCopy. deleteComment deletes and resendComment sends again.
   */
  @Override
  public void onResend(int index, Object object) {
    copyComment(index, (CommentItem) object);
  }

  @Override
  public void onDelete(int index, Object object) {
    replyComment(index, (CommentItem) object);
  }

  @Override
  public void onCopy(int index, Object object) {
    resendComment(index, (CommentItem) object);
  }

  @Override
  public void onReport(int index, Object object) {
    deleteComment(index, (CommentItem) object);
  }

  public interface CommentEventListener {
    void onReply(int position, CommentItem target);

    void onLocate(int position, CommentItem target);

    void onCommentPosted();

    void onDismissRequested();

    void onPanelHidden();

    void onPanelShown();
  }

  public CommentTreeController(Context context, CommentEventListener callback) {
    super(context);
    // callback is assigned before the view is built because the view's constructor hides itself,
    // and that reaches callback.onPanelHidden through onHidden right away.
    this.callback = callback;
    dataManager = new CommentTreeDataManager();
    contentView = new CommentTreeContent(context, this);
    actionMenu = new CommentMenuAdapter(context);
    actionMenu.addActionListener(this);
  }

  public void setKeyword(String keyword) {
    dataManager.registerKey(keyword);
  }

  public void showPanel(boolean tryLoadIfNotLoaded) {
    // The panel is shown before loading, and the show stat is reported on every call.
    contentView.show();
    if (tryLoadIfNotLoaded) {
      loadIfNotLoaded();
    }
    CommentStats.reportCommentShow();
  }

  public void hidePanel() {
    contentView.hide();
  }

  public boolean isPanelShowing() {
    return contentView.getVisibility() == View.VISIBLE;
  }

  private void loadIfNotLoaded() {
    // Each initial load sets hasMore to false when it starts and to true on success. A true value
    // therefore means an initial page has already arrived, so loading is skipped. After a failure
    // the flag stays false, and the next call tries again.
    if (dataManager.isHasMore()) {
      return;
    }
    loadInitialPage();
  }

  public void publishComment(final String tempId, final String comment, final CommentItem target,
      final ItemUpdateListener<CommentItem> listener, boolean curlLoading) {
    // When blocked, nothing is sent. The listener receives onItemLoaded(-1, null), which
    // insertComment ignores, followed by onError. listener must be non-null on this path.
    if (DetailDuetUtils.isAuthorBlocked(dataManager.getCurrentVideo()) ||
        DetailDuetUtils.isCommentBlocked(target)) {
      ToastUtils.showShortRes(R.string.blocked_message_tips);
      listener.onItemLoaded(-1, null);
      listener.onError(-1, new LabelItem("publish blocked"));
      return;
    }
    // The manager reports up to three stages: onItemLoaded inserts the pending row, onItemUpdated
    // confirms it, and onError marks the row that carries tempId.
    dataManager.addReply(comment, target, new ItemUpdateListener<CommentItem>() {
      @Override
      public void onItemLoaded(int position, CommentItem item) {
        contentView.insertComment(position, item);
        listener.onItemLoaded(position, item);
      }

      @Override
      public void onItemUpdated(int position, CommentItem object) {
        contentView.updateComment(position, object);
        // The count is reread from the manager's current video after the confirmation.
        contentView.setCommentCount(dataManager.getCurrentVideo().getCommentNum());

        // The comment text arrives Base64-encoded. It is decoded here only to compute the length
        // and emoji counts for stats, using the platform default charset.
        String srcContent = new String(Base64.decode(comment, Base64.DEFAULT));
        CommentStats.reportSendSuccess(object == null ? "" : object.getCommentId(), srcContent.length(),
            EmojiHelper.hasStaticEmoji(srcContent), EmojiHelper.hasAnimatedEmoji(srcContent));
        CommentStats.reportEmojiCount(EmojiHelper.getStaticEmojiCounts(srcContent));
        CommentStats.reportIplCount(EmojiHelper.getAnimatedEmojiCounts(srcContent));

        if (listener != null) {
          listener.onItemUpdated(position, object);
        }
      }

      @Override
      public void onError(int position, LabelItem item) {
        // The failed row is found by the temporary id it carried since insertion, and its status
        // becomes 1.
        contentView.markCommentStatus(tempId);
        listener.onError(position, item);
        CommentStats.reportSendFail(target == null ? "" : target.getCommentId(), item.getMessage());
      }
    });
  }

  private void removeComment(final int position, CommentItem item) {
    // On success the view's rows and the title count are refreshed, and the host is told through
    // onCommentPosted. A failure only shows a toast and leaves the list unchanged.
    dataManager.deleteComment(position, item, new PageCallback<CommentItem>() {
      @Override
      public void onPageLoaded(int page, int groupStart, int groupEnd, CommentItem tail,
          boolean clearOld) {
        contentView.applyExpandResult(position, page, groupStart, groupEnd, tail, clearOld);
        contentView.setCommentCount(dataManager.getCurrentVideo().getCommentNum());

        callback.onCommentPosted();
      }

      @Override
      public void onPageError(Exception error) {
        ToastUtils.showShortRes(R.string.ugc_video_comment_send_fail);
      }
    });
  }

  /**
   * A null video is allowed: the ids become empty, the list is cleared and nothing loads. Local
   * videos have no comments to load.
   */
  public void setVideo(UGCVideo video) {
    dataManager.bindVideo(video);
    contentView.setVideo(video);
    String userId = video != null ? video.getUploaderUid() : "";
    actionMenu.setCurrentUserId(userId);
    String videoId = video != null ? video.getId() : "";
    String reportTag = video != null ? video.comment : "";
    String reportExtra = video != null ? video.reason : "";
    // The stats base parameters are reset on every call, including with a null video, so later
    // reports carry the current video's values.
    CommentStats.setBaseParams(videoId, ReferStore.getRefer(context), ReferStore.getScene(context),
        reportTag, reportExtra);
    if (video != null && !video.isLocalSource()) {
      loadInitialPage();
    }
  }

  @Override
  public View getInteractionView() {
    return contentView;
  }

  @Override
  public void onUserClick(int position, CommentItem item, boolean parent) {
    // For a parent row the author's id is used. Otherwise the item must be a ReplyItem, and its
    // reply-to user's id is used. An empty id opens nothing, and no login is needed.
    String userId;
    if (parent) {
      userId = item.getUserId();
    } else {
      userId = ((ReplyItem) item).getReplyToUserId();
    }
    if (!TextUtils.isEmpty(userId)) {
      NavigationUtils.openUserInfo(context, userId, "ugc_video_comment");
    }
  }

  @Override
  public void onCommentLongClick(int position, View target, CommentItem item) {
    // Without login only the login dialog appears. Otherwise the menu is anchored to the pressed
    // view and keeps the position and item for the chosen action.
    if (!LoginHelper.isLoggedIn()) {
      LoginHelper.showCommentLoginDialog((Activity) context);
      return;
    }
    actionMenu.show(target, position, item);
  }

  @Override
  public void onCommentAction(int position, CommentItem item) {
    if (!LoginHelper.isLoggedIn()) {
      LoginHelper.showCommentLoginDialog((Activity) context);
      return;
    }
    // Replying comes first: any item with a user id and comment id that the current user did not
    // post opens a reply. The user's own items, or items without ids, fall through to type 2
    // (load more) or type 3 (collapse), both cast to ReplyItem.
    if (!TextUtils.isEmpty(item.getUserId())
        && !TextUtils.isEmpty(item.getCommentId())
        && !item.getUserId().equals(LoginHelper.getUid())) {
      callback.onReply(position, item);
      CommentStats.reportStartComment("item");
    } else if (item.getType() == 2) {
      expandReplies(position, (ReplyItem) item);
    } else if (item.getType() == 3) {
      collapseReplies(position, (ReplyItem) item);
    }
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onEvent(int type, Map<String, Object> extras) {
  }

  @Override
  public void onTouchOutside() {
    // The view calls this only for an outside press while the keyboard is visible, so the host
    // decides how to dismiss instead of the panel hiding itself.
    callback.onDismissRequested();
  }

  @Override
  public void onHidden() {
    callback.onPanelHidden();
  }

  @Override
  public void onShown() {
    callback.onPanelShown();
  }

  @Override
  public void onCloseClick() {
    // Animated hide. When it finishes, onHidden passes the event to the host as onPanelHidden.
    contentView.hide();
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
  }

  @Override
  public void onScrollUp(RecyclerView recyclerView, int height) {
  }

  @Override
  public void onScrollDown(RecyclerView recyclerView, int height) {
  }

  @Override
  public void onReachTop() {
  }

  @Override
  public void onReachBottom() {
  }

  public void replyComment(int position, CommentItem item) {
    // The host opens the reply input. The stat tag "reply" tells this path apart from the "item"
    // tag used by row taps.
    callback.onReply(position, item);
    CommentStats.reportStartComment("reply");
  }

  public void resendComment(final int position, final CommentItem item) {
    // On success, the row at the position captured at call time is redrawn with item's own id and
    // status 2. On failure, a 403 shows the privacy-setting message, otherwise a non-empty server
    // label, otherwise the generic send-failure text.
    dataManager.submitComment(item, new SubmitCallback() {
      @Override
      public void onSuccess(String method) {
        contentView.updateComment(position, item);

        contentView.setCommentCount(dataManager.getCurrentVideo().getCommentNum());
      }

      @Override
      public void onFailure(Exception error, int statusCode, String label) {
        if (statusCode == 403) {
          ToastUtils.showShortRes(R.string.ugc_video_comment_fail_for_privacy_setting);
        } else if (!TextUtils.isEmpty(label)) {
          ToastUtils.showShort(label);
        } else {
          ToastUtils.showShortRes(R.string.ugc_video_comment_send_fail);
        }
      }
    });
  }

  public void deleteComment(final int position, CommentItem item) {
    removeComment(position, item);
  }

  public void copyComment(final int position, CommentItem item) {
    ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    // If the service is unavailable, the method returns without copying or showing a toast.
    if (clip == null) return;
    clip.setPrimaryClip(ClipData.newPlainText("text", item.getBody()));
    ToastUtils.showShortRes(R.string.ugc_video_comment_copy_suc);
  }

  @Override
  public void onLoadMore() {
    // Requested by the list when more rows are wanted; the checks are in loadMoreComments.
    loadMoreComments();
  }

  private void loadInitialPage() {
    // Only the first entry of the manager's video map is inspected. An empty key or null value
    // gives a normal first page; otherwise the page around that id is loaded.
    Map<String, UGCVideo> videoMap = dataManager.getVideoMap();
    String noticeId = "";
    UGCVideo noticeItem = null;

    Iterator<Map.Entry<String, UGCVideo>> iterator = videoMap.entrySet().iterator();
    if (iterator.hasNext()) {
      Map.Entry<String, UGCVideo> next = iterator.next();
      noticeId = next.getKey();
      noticeItem = next.getValue();
    }
    if (TextUtils.isEmpty(noticeId) || noticeItem == null) {
      loadFirstPage();
      return;
    }

    // load notice page
    loadNoticePage(noticeId);
  }

  private void loadFirstPage() {
    dataManager.setHasMore(false);
    final long start = System.currentTimeMillis();

    dataManager.loadComments(new CommentCallback<CommentItem>() {
      @Override
      public void onSuccess(List<CommentItem> items) {
        dataManager.setHasMore(true);
        contentView.setComments(items);
        CommentStats.reportRequest(System.currentTimeMillis() - start, "first");
      }

      @Override
      public void onError(Exception error) {
        CommentUtil.logException(error, R.string.g_network_error);
      }
    });
  }

  private void loadNoticePage(final String noticeId) {
    dataManager.setHasMore(false);
    final long start = System.currentTimeMillis();

    // On success the panel opens with false, so showPanel does not start another load. If the id
    // is found in the returned items, the host receives its index and item through onLocate; if it
    // is missing, no locate happens.
    dataManager.loadCommentsById(noticeId, new CommentCallback<CommentItem>() {
      @Override
      public void onSuccess(List<CommentItem> items) {
        dataManager.setHasMore(true);
        showPanel(false);
        contentView.setComments(items);
        int location = CommentUtil.indexOfComment(noticeId, items);
        if (location >= 0) {
          callback.onLocate(location, items.get(location));
        }
        CommentStats.reportStartComment("notice");
        CommentStats.reportRequest(System.currentTimeMillis() - start, "middle");
      }

      @Override
      public void onError(Exception error) {
        CommentUtil.logException(error, R.string.g_network_error);
      }
    });
  }

  private void loadMoreComments() {
    // Skipped when the cached network state says offline or the manager reports the list has
    // ended. Once a request starts, the footer spinner is stopped on both success and error.
    if (!NetworkUtils.isConnectedCached() || dataManager.isListEnded()) {
      return;
    }
    contentView.startHeaderAnimation();
    final long start = System.currentTimeMillis();

    dataManager.loadMoreComments(new CommentCallback<CommentItem>() {
      @Override
      public void onSuccess(List<CommentItem> items) {
        contentView.stopHeaderAnimation();
        contentView.setComments(items);
        CommentStats.reportRequest(System.currentTimeMillis() - start, "more");
      }

      @Override
      public void onError(Exception error) {
        contentView.stopHeaderAnimation();
        CommentUtil.logException(error, R.string.g_network_error);
      }
    });
  }

  private void expandReplies(int position, ReplyItem item) {
    // Only onExpanded is handled, and its groupStart and groupEnd set the offset used by
    // insertReplies.
    dataManager.expandGroup(position, item, new CommentGroupListener<CommentItem>() {
      @Override
      public void onCollapsed(int position, int groupStart, List<CommentItem> tailList) {
      }

      @Override
      public void onExpanded(int position, int groupStart, int groupEnd,
          List<CommentItem> tailList) {
        contentView.insertReplies(groupStart, groupEnd, tailList);
      }
    });
  }

  private void collapseReplies(int position, ReplyItem item) {
    // Only onCollapsed is handled.
    dataManager.collapseGroup(position, item, new CommentGroupListener<CommentItem>() {
      @Override
      public void onCollapsed(int position, int groupStart, List<CommentItem> tailList) {
        contentView.appendReplies(position, groupStart, tailList);
      }

      @Override
      public void onExpanded(int position, int groupStart, int groupEnd,
          List<CommentItem> tailList) {
      }
    });
  }
}
