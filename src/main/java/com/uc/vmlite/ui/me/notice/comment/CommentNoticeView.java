/*
 * Hosts the comment notice list and the reply flow. The constructor registers this object as the
 * model and fetcher callback and as the adapter's reply listener, so a row tap reaches onReply.
 * onReply hands the chosen notice to the CommentReplyPresenter and attaches a new emoji input to
 * the Activity's content view. Sending text from that input calls sendComment, and the result
 * comes back through onReplySuccess or onReplyFailed and is shown as a short toast.
 */
package com.uc.vmlite.ui.me.notice.comment;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.me.notice.NoticeCommonView;
import com.uc.vmlite.ui.me.notice.NoticeFragment;
import com.uc.vmlite.ui.ugc.videodetail.emoji.EmojiInputView;
import com.uc.vmlite.utils.ToastUtils;

public class CommentNoticeView extends NoticeFragment implements NoticeCommonView.NoticeCallback, CommentReplyPresenter.ReplyCallback, CommentAdapter.OnReplyClickListener{

    private EmojiInputView emojiInput;

    CommentNoticeView(Context context, String noticeType, String refer) {
        super(context, noticeType, refer);
        setModelCallback(this);
        setFetcherCallback(this);
        ((CommentAdapter) view.getMAdapter()).setListener(this);
    }

    @Override
    public void onReply(NoticeMsg notice) {
        ((CommentReplyPresenter) model).setNotice(notice);
        // Each reply tap creates a new input view; the field keeps only the latest one, which is
        // the one handleBackPressed checks.
        emojiInput = new EmojiInputView(context);
        emojiInput.setFunctionWithDefault(1);
        emojiInput.setEditListener(new EmojiInputView.EditListener() {
            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onSend(String text) {
                ((CommentReplyPresenter)model).sendComment(text);
            }

            @Override
            public void onDismiss(String text) {

            }
        });
        emojiInput.setExtraListener(new EmojiInputView.ExtraListener() {
            @Override
            public void onPicClicked() {
            }

            @Override
            public void onEmojiToggle() {
            }

            @Override public void onKeyboardVisibilityChanged(boolean shown, int height) {

            }

            @Override public void onReplyCleared() {

            }
        });
        // Attaches to the Activity's android.R.id.content container, so the context must be an
        // Activity.
        emojiInput.attachTo((ViewGroup) ((Activity) context).findViewById(android.R.id.content),1);
    }

    @Override public void onReplySuccess() {
        ToastUtils.showShortRes(R.string.comment_reply_suc_msg_default);
    }

    @Override public void onReplyFailed(Exception e, String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

    /** Dismisses the reply input if it is shown; returns whether the back key was consumed. */
    public boolean handleBackPressed() {
        // Dismisses the input only if it is attached; otherwise the back key goes on to the
        // Activity's default handling.
        if(emojiInput != null && emojiInput.isAttached()){
            emojiInput.dismiss();
            return true;
        }
        return false;
    }

    @Override public void onBackClicked() {
        super.onBackClicked();
    }

    @Override public void onLoadMore() {
        // When more rows are requested, older notices are loaded from the model.
        model.loadOlder();
    }
}
