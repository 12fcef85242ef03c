/*
 * Runs the comment input bar on a video detail page. PublishModel keeps the bound video and reply
 * target and asks the server whether commenting is allowed. PublishView draws the bar and sends
 * its clicks back through onEvent, and EmojiPresenter drives the emoji panel. Keyboard and emoji
 * changes all pass through onKeyboardChanged, which lifts the bar, or resets and hides it. Post
 * clicks get the matching reply comment attached and are forwarded to the listener, after a login
 * step if the user is not logged in.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.stable.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.manager.user.LoginListener;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentStats;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiHelper;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiPresenter;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailKeyBoardLayout;
import com.uc.vmlite.ui.ugc.videodetail.content.BaseVideoContent;
import com.uc.vmlite.utils.KeyboardUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishController extends BaseVideoContent implements EmojiPresenter.Callback2, VideoDetailKeyBoardLayout.KeyboardListener {

    private PublishModel model;
    private PublishView publishView;
    private EmojiPresenter emojiPanel;
    private ControllerHost host;
    /**
     * Set by toggleEmojiPanel and consumed by the next onKeyboardChanged in which the panel mode
     * is nonzero. In that call, if the keyboard height was not saved, the rest of the handler is
     * skipped, so the bar is neither moved nor hidden.
     */
    private boolean emojiPending = false;

    public PublishController(Context context, ControllerHost host) {
        super(context);
        this.host = host;
        model = new PublishModel();
        publishView = new PublishView(context, this);
        emojiPanel = new EmojiPresenter(context, this);
    }

    @Override
    protected void onCreateImpl(Bundle params) {
        super.onCreateImpl(params);
        // Pairs with the unregister in onDestroyImpl; EventBus holds registered subscribers, so
        // dropping either call leaves follow events reaching a destroyed controller or never
        // arriving.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroyImpl() {
        EventBus.getDefault().unregister(this);
        super.onDestroyImpl();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent event) {
        // With a null callback, requestPublish still sends the permission request, but neither its
        // result nor its error reaches the view.
        model.requestPublish(null);
    }

    @Override
    public View getInteractionView() {
        return publishView;
    }

    public void showPublishView() {
        publishView.setVisibility(View.VISIBLE);
    }

    public void hidePublishView() {
        publishView.setVisibility(View.GONE);
    }

    public boolean isEmojiShown() {
        // Reports only mode 2; other nonzero modes count as not shown here.
        return emojiPanel.getMode() == 2;
    }

    public boolean isPublishVisible() {
        return publishView.getVisibility() == View.VISIBLE;
    }

    public void restoreInput() {
        publishView.clearInput();
        // When the keyboard is up only the keyboard is hidden; the panel is closed directly only
        // when there is no keyboard and its mode is nonzero.
        if (KeyboardUtils.isKeyboardVisible((Activity) context)) {
            publishView.hideKeyboard();
        } else {
            if (emojiPanel.getMode() != 0) {
                emojiPanel.close();
            }
        }
    }

    public void onReplyRequested(int position, CommentItem comment) {
        // While commenting is blocked and the limit hint is showing, reply taps are ignored, so no
        // reply target is stored and the keyboard is not opened.
        if (publishView.isLimitHintVisible()) {
            return;
        }
        model.setReplyTarget(position, comment);
        publishView.setReplyTarget(comment);
    }

    public void focusInput() {
        publishView.showKeyboard();
    }

    public void hideKeyboard() {
        publishView.hideKeyboard();
    }

    private void submitComment(int eventId, Map<String, Object> params) {
        // Logged-in users post at once with comment_from_login false; everyone else goes through
        // the login dialog first.
        if (LoginHelper.isLoggedIn()) {
            params.put("comment_from_login", false);
            getListener().onEvent(eventId, params);
        } else {
            loginThenSubmit(eventId, params);
        }
    }

    /**
     * The post is sent from onLoginSuccess, and only after a fresh permission check returns
     * canComment. A denial or an error sends nothing. onLoginCancel and onLoginFailure do
     * nothing.
     */
    private void loginThenSubmit(int eventId, final Map<String, Object> params) {
        LoginHelper.showCommentLoginDialogWithCallback((Activity) context, new LoginListener() {
            @Override
            public void onLoginSuccess() {
                model.requestPublish(new PublishModel.PublishCallback() {
                    @Override
                    public void onReset() {
                    }

                    @Override
                    public void onHintChanged(String msg, boolean canComment) {
                        // The avatar is refreshed on any permission result, because the login has
                        // just changed the current user.
                        publishView.refreshUserCover();
                        if (canComment) {
                            params.put("comment_from_login", true);
                            getListener().onEvent(eventId, params);
                        }
                    }
                });
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onLoginFailure() {

            }
        });
    }

    public void showEmojiPanel() {
        publishView.showKeyboardIcon();
        emojiPanel.openEmojis();
        // Lifts the bar as if the keyboard had appeared, passing -1 as the offset instead of a
        // measured keyboard height.
        onKeyboardChanged(true, -1);
        CommentStats.reportStartComment("emoji");
    }

    private void toggleEmojiPanel() {
        // Marks that the keyboard change caused by this switch must go through the pending branch
        // of onKeyboardChanged.
        emojiPending = true;
        if (KeyboardUtils.isKeyboardVisible((Activity) context)) {
            // With the keyboard up, the panel is opened if its mode is 0 and otherwise only
            // resized; then the keyboard is hidden and the button shows the keyboard icon. Without
            // the keyboard, mode 2 drops to 1, the keyboard is opened and the button shows the
            // emoji icon.
            if (emojiPanel.getMode() == 0) {
                emojiPanel.openEmojis();
            } else {
                emojiPanel.refreshHeight();
            }
            publishView.hideKeyboard();
            publishView.showKeyboardIcon();
        } else {
            if (emojiPanel.getMode() == 2) {
                emojiPanel.setMode(1);
            }
            publishView.showKeyboard();
            publishView.showEmojiIcon();
        }
    }

    @Override
    public void onKeyboardChanged(boolean isShown, int offset) {
        boolean saved = EmojiHelper.saveSoftKeyboardHeight(offset);
        // Only the first keyboard change after a toggle, with the panel in a nonzero mode, clears
        // the flag; if saveSoftKeyboardHeight returned false, that change is dropped.
        if (emojiPending && emojiPanel.getMode() != 0) {
            emojiPending = false;
            if (!saved) {
                return;
            }
        }
        if (isShown) {
            publishView.show();
        } else {
            publishView.resetTranslation();
            publishView.resetHintIfEmpty();
            emojiPanel.close();
            // If the host locks input, the bar is reset but stays visible after the keyboard goes
            // away.
            if (!host.isInputLocked()) {
                hidePublishView();
            }
        }
    }

    @Override
    public void onEvent(int eventId, Map<String, Object> params) {
        switch (eventId) {
            case R.id.detail_publish_emoji: {
                // A translation of 0 means the bar is resting and not lifted, so the panel is
                // opened directly; a lifted bar switches between keyboard and emoji panel instead.
                if (publishView.isExpanded()) {
                    showEmojiPanel();
                } else {
                    toggleEmojiPanel();
                }
                break;
            }
            case R.id.detail_publish_post: {
                // The view sends the edit text's tag as reply_comment_id; findReplyComment turns
                // it into the stored CommentItem or null.
                params.put("reply_comment_bean", findReplyComment((String) params.get("reply_comment_id")));
                submitComment(eventId, params);
                break;
            }
        }
    }

    @Override
    public void onEmojiSelected(int position, String name) {
        publishView.insertText(name);
    }

    @Override
    public void onDismiss() {
        // If the keyboard is up, hiding it leaves the bar handling to the keyboard listener;
        // otherwise the hidden-keyboard branch is run here directly so the bar is still reset and
        // hidden.
        if (KeyboardUtils.isKeyboardVisible((Activity) context)) {
            publishView.hideKeyboard();
        } else {
            onKeyboardChanged(false, -1);
        }
        publishView.showEmojiIcon();
        emojiPanel.onStop();
    }

    @Override
    public void onShow() {
        emojiPanel.onStart();
    }

    @Override
    public void onDelete() {
        publishView.deleteLastChar();
    }

    @Override
    public int getOffset() {
        return publishView.getHeight();
    }

    public void bindVideo(UGCVideo video) {
        model.bindVideo(video);
        // Binding clears any reply target. The permission answer then decides whether the input
        // row or the limit hint is shown, and on error the view is left unchanged.
        model.requestPublish(new PublishModel.PublishCallback() {
            @Override
            public void onReset() {

            }

            @Override
            public void onHintChanged(String msg, boolean canComment) {
                publishView.setLimitHint(msg, canComment);
            }
        });
    }

    private CommentItem findReplyComment(String commentId) {
        CommentItem comment = model.getReplyComment();
        // Example: stored comment id "a" and tag "a" returns that comment. A tag of "" (set by
        // resetHint) or any other id returns null, so the post goes out as a top-level comment.
        return comment == null || TextUtils.isEmpty(commentId) || !commentId.equals(comment.getCommentId()) ? null : comment;
    }

    /**
     * isInputLocked returning true keeps the bar visible when the keyboard hides.
     */
    public interface ControllerHost {
        boolean isInputLocked();
    }
}
