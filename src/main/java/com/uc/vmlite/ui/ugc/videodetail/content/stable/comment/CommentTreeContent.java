/*
 * Builds a slide-up comment panel: a container pinned to the bottom at two-thirds of the screen
 * height, holding a title bar (comment count and close button) above a list driven by
 * CommentTreeAdapter. The listener passed in receives close clicks, outside touches, scroll events
 * and shown/hidden notifications, and is also cast to CommentActionListener for the adapter, so it
 * must implement both. Callers fill and edit the list through setVideo, setComments and the
 * position-based insert, update and remove methods. show and hide slide the container vertically
 * and switch visibility.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.stable.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.LoadingMoreView;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.CommentActionListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.CommentTreeAdapter;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.ui.ugc.videodetail.comment.CommentUtil;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.List;

public class CommentTreeContent extends FrameLayout implements View.OnClickListener {
  private CommentTreeAdapter adapter;

  private TextView titleView;

  private CommentTreeListener listener;
  private FrameLayout contentContainer;
  private RecyclerViewWithHeaderAndFooter recyclerView;
  private ImageView closeButton;
  /**
   * Its view is added as the adapter's footer, so the loading indicator appears at the bottom of
   * the list while more comments load.
   */
  private LoadingMoreView headerProvider;

  /**
   * The container's rectangle in this view's coordinates. containsPoint builds it on its first
   * call and reuses it afterwards.
   */
  private RectF bounds;

  @Override
  public void onClick(View v) {
    // Only the close button registers this view as its click listener, and the check limits the
    // close action to that button.
    if (v == closeButton) {
      listener.onCloseClick();
    }
  }

  public interface CommentTreeListener extends RecyclerViewWithHeaderAndFooter.OnScrollCallback {
    void onTouchOutside();

    void onHidden();

    void onShown();

    void onCloseClick();
  }

  /**
   * listener must be non-null and must also implement CommentActionListener, because
   * createRecyclerView casts it. initViews ends by hiding the panel, so listener.onHidden already
   * runs during construction.
   */
  public CommentTreeContent(Context context, CommentTreeListener listener) {
    super(context);
    this.listener = listener;
    initViews();
  }

  public void setVideo(UGCVideo video) {
    // The list is cleared before the null check, so a null video still empties it, but the title
    // keeps its previous count.
    adapter.setData(null);
    if (video != null) {
      adapter.setUserId(video.getUploaderUid());
      setCommentCount(video.getCommentNum());
    }
  }

  public void setCommentCount(String count) {
    // The count is shown exactly as given, after the localized label and a space, for example the
    // label followed by " 12".
    String text = getResources().getString(R.string.ugc_comment) + " " + count;
    titleView.setText(text);
  }

  public void setComments(List<CommentItem> items) {
    adapter.appendData(items);
  }

  public void insertComment(int index, CommentItem item) {
    // An index of -1 means nothing is inserted or scrolled. Otherwise the list scrolls so the new
    // row is visible.
    if (index != -1) {
      adapter.insertItem(index, item);
      recyclerView.scrollToPosition(index);
    }
  }

  public void updateComment(int index, CommentItem comment) {
    // index must be a valid adapter position holding a CommentItem. Only the id and the status (2)
    // are copied onto the existing entry, and only that row is redrawn.
    CommentItem item = (CommentItem) adapter.getItems().get(index);
    item.setCommentId(comment.getCommentId());
    item.setStatus(2);
    adapter.refreshItem(index);
  }

  public void markCommentStatus(String mark) {
    // Linear scan by comment id. Only the first match gets status 1 and is redrawn; with no match
    // the list is left as it was.
    List<CommentItem> comments = adapter.getItems();
    for (int i = 0; i < comments.size(); i++) {
      if (TextUtils.equals(mark, comments.get(i).getCommentId())) {
        comments.get(i).setStatus(1);
        adapter.refreshItem(i);
        break;
      }
    }
  }

  public void applyExpandResult(int position, int groupStart, int groupEnd, int insertStart, CommentItem tail,
      boolean clearOld) {
    // The optional removal and the tail insert at insertStart both run before the final
    // removeItems call.
    if (clearOld) {
      adapter.removeDataAt(insertStart);
    }
    if (tail != null) {
      adapter.insertItem(insertStart, tail);
    }
    adapter.removeItems(position, groupEnd);
  }

  public void insertReplies(int start, int end, List<CommentItem> items) {
    adapter.removeItems(start - end + 1, end);
    adapter.insertData(start - end + 1, items.subList(4, items.size()));
  }

  public void appendReplies(int start, int end, List<CommentItem> items) {
    adapter.removeItems(start + 3 + 1, end - start - 3);
    adapter.insertData(start + 3 + 1, items.subList(items.size() - 1, items.size()));
  }

  public void startHeaderAnimation() {
    headerProvider.show();
  }

  public void stopHeaderAnimation() {
    headerProvider.hide();
  }

  public void show() {
    // Visibility is set first so the container is drawn while it slides up from two-thirds of the
    // screen height to 0 over 300 ms; on a 1920 px screen it starts 1280 px down. onShown fires
    // right away, not when the animation ends.
    setVisibility(View.VISIBLE);
    ObjectAnimator animator =
        ObjectAnimator.ofFloat(contentContainer, "translationY", (DensityUtils.getScreenHeight() * 2 / 3), 0);
    animator.setDuration(300);
    animator.start();
    listener.onShown();
  }

  public void hide() {
    ObjectAnimator animator = ObjectAnimator.ofFloat(contentContainer, "translationY", 0,
        (DensityUtils.getScreenHeight() * 2 / 3));
    animator.setDuration(300);
    // GONE and onHidden are applied only after the slide-down finishes, through a runnable posted
    // from the end callback, so onHidden arrives after hide has returned.
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        post(new Runnable() {
          @Override
          public void run() {
            setVisibility(View.GONE);
            listener.onHidden();
          }
        });
      }
    });
    animator.start();
  }

  public void hideImmediately() {
    // No animation: the view disappears at once. initViews uses this to start hidden.
    setVisibility(GONE);
    listener.onHidden();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only ACTION_DOWN is decided here. A press inside the container is consumed. A press outside
    // is reported with onTouchOutside while the keyboard is up; otherwise it hides a visible
    // panel. The Activity cast requires the view to be built with an Activity context.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (containsPoint(event.getX(), event.getY())) {
        return true;
      } else {
        if (KeyboardUtils.isKeyboardVisible((Activity) getContext())) {
          listener.onTouchOutside();
          return true;
        } else {
          if (getVisibility() == View.VISIBLE) {
            hide();
            return true;
          }
        }
      }
    }
    return super.onTouchEvent(event);
  }

  public boolean containsPoint(float x, float y) {
    // x and y must be relative to this view, since the rectangle uses the container's left, top,
    // right and bottom inside it.
    if (bounds == null) {
      bounds = new RectF(contentContainer.getLeft(), contentContainer.getTop(),
          contentContainer.getRight(), contentContainer.getBottom());
    }
    return bounds.contains(x, y);
  }

  private void initViews() {
    createContainer();
    createTitleBar();
    createRecyclerView();

    hideImmediately();
  }

  private void createContainer() {
    contentContainer = new FrameLayout(getContext());
    contentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_content_comment));
    // The height is two-thirds of the real screen height, and the bottom gravity leaves the top
    // third showing what lies behind. For example, 2400 px gives a 1600 px panel.
    LayoutParams layoutParams =
        new LayoutParams(LayoutParams.MATCH_PARENT, (DeviceUtils.getRealScreenHeight(getContext()) * 2 / 3));
    layoutParams.gravity = Gravity.BOTTOM;
    addView(contentContainer, layoutParams);
  }

  private void createTitleBar() {
    FrameLayout titleContainer = new FrameLayout(getContext());
    // 40 dp high, matching the top margin that createRecyclerView gives the list, so the list
    // starts just under the title bar.
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 40));
    params.leftMargin = DensityUtils.dpToPx(getContext(), 16);
    params.rightMargin = DensityUtils.dpToPx(getContext(), 16);
    contentContainer.addView(titleContainer, params);

    titleView = new TextView(getContext());
    titleView.setMaxLines(1);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    titleView.setTypeface(Typeface.DEFAULT_BOLD);
    titleView.setGravity(Gravity.CENTER);
    titleContainer.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    closeButton = new ImageView(getContext());
    closeButton.setImageResource(R.drawable.videodetail_comment_close);
    LayoutParams closeLp = new LayoutParams(DensityUtils.dpToPx(getContext(), 32),
        DensityUtils.dpToPx(getContext(), 32));
    // A 32 dp square close button, vertically centred on the right edge of the title bar.
    closeLp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    closeButton.setOnClickListener(this);
    titleContainer.addView(closeButton, closeLp);
  }

  private void createRecyclerView() {
    LayoutParams params;
    recyclerView = new RecyclerViewWithHeaderAndFooter(getContext());
    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
    recyclerView.setItemAnimator(CommentUtil.createAnimator());
    recyclerView.setHasFixedSize(true);
    recyclerView.setOnScrollCallback(listener);

    // The cast succeeds only if the listener given to the constructor also implements
    // CommentActionListener, so row actions and load-more requests reach the same object.
    adapter = new CommentTreeAdapter((CommentActionListener) listener);
    recyclerView.setAdapter(adapter);
    headerProvider = new LoadingMoreView(getContext());
    adapter.addFooterView(headerProvider.getView());
    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // This margin equals the title bar height, so the list does not overlap the title or close
    // button.
    params.topMargin = DensityUtils.dpToPx(getContext(), 40);
    contentContainer.addView(recyclerView, params);
  }
}
