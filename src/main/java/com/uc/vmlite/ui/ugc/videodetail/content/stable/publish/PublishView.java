/*
 * Comment input bar view. It inflates its layout, starts hidden, and shows either the input row or
 * a limit message, depending on the permission result. Emoji, post and background clicks go to the
 * listener as their view id plus a parameter map; only posts fill the map. The edit text's tag
 * holds the id of the comment being replied to, and resetHint and clearInput set it to "".
 * Vertical translation lifts the bar above the keyboard, and 0 means resting.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.stable.publish;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.notch.NotchUtils;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji.EmojiEditText;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiHelper;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoUtils;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;
import com.uc.vmlite.utils.FloatUtils;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PublishView extends FrameLayout implements TextWatcher, View.OnClickListener {
    private ContentEventListener listener;
    private Activity activity;
    private TextView limitHintText;
    private View allowLayout;
    private ImageView userCover;
    private EmojiEditText editText;
    private ImageView emojiButton;
    private View postButton;

    public PublishView(Context context, ContentEventListener listener) {
        super(context);
        this.listener = listener;
        this.activity = (Activity) context;
        initViews();
    }

    public void clearInput() {
        editText.setText("");
        resetHint();
    }

    public void setLimitHint(String msg, boolean canComment) {
        // Exactly one of the input row and the limit hint is visible after this call.
        allowLayout.setVisibility(canComment ? View.VISIBLE : View.GONE);
        limitHintText.setVisibility(canComment ? View.GONE : View.VISIBLE);
        if (!canComment) {
            // An empty server message falls back to the default limit text.
            limitHintText.setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string.comment_limit_default) : msg);
        }
    }

    public boolean isExpanded() {
        // Uses an exact float compare, while resetTranslation treats near-zero values as zero.
        return getTranslationY() == 0;
    }

    public void resetTranslation() {
        if (FloatUtils.isNearlyEqual(getTranslationY(), 0.0f)) {
            return;
        }
        setTranslationY(0.0f);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        float kh = EmojiHelper.getSoftKeyboardHeight();
        // Example: keyboard height 600 and notch 80 give -680; without a notch, -600.
        float transY = -(NotchUtils.hasNotch(activity) ? kh + NotchUtils.getNotchHeight(activity) : kh);
        setTranslationY(transY);
    }

    public void resetHintIfEmpty() {
        if (TextUtils.isEmpty(editText.getText())) {
            resetHint();
        }
    }

    public void resetHint() {
        editText.setHint(getResources().getString(R.string.ugc_video_comment_hint));
        editText.setTag("");
    }

    public void insertText(String emojiStr) {
        int index = editText.getSelectionStart();
        StringBuilder sb = new StringBuilder(editText.getText().toString());
        // Inserts at the cursor. If the result would exceed 400 characters the whole insertion is
        // dropped: with 398 characters, a 3-character name would make 401 and nothing changes.
        sb.insert(index, emojiStr);
        //长度控制
        int maxLength = 400;
        if (sb.toString().length() > maxLength) {
            return;
        }
        editText.setText(sb.toString());
        // The caret moves to just after the inserted text.
        editText.setSelection(index + emojiStr.length());
    }

    public void deleteLastChar() {
        // Sends one delete key press, so the EditText removes what its own delete handling removes
        // at the cursor, not necessarily the final character.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public boolean isLimitHintVisible() {
        return limitHintText.getVisibility() == VISIBLE;
    }

    public void setReplyTarget(CommentItem item) {
        String nickName = item.getNickname();
        editText.setText("");
        // The text is cleared before formatting; if formatting throws, the old hint stays, but the
        // tag and keyboard are still updated.
        try {
            editText.setHint(String.format(getResources().getString(R.string.ugc_comment_reply_hint), nickName));
        } catch (Exception e) {
        }
        editText.setTag(item.getCommentId());
        showKeyboard();
    }

    public void refreshUserCover() {
        if (LoginHelper.isLoggedIn()) {
            UserInfoUtils.loadAvatar(LoginHelper.getCurrentUser().getAvatar_url(), userCover);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.detail_content_publish, this, true);
        setVisibility(GONE);
        // Clicks on the bar background also reach onClick with an empty map; the controller's
        // onEvent ignores ids other than emoji and post.
        setOnClickListener(this);
        limitHintText = findViewById(R.id.detail_publish_limit_hint_text);
        allowLayout = findViewById(R.id.detail_publish_allow_layout);
        userCover = findViewById(R.id.detail_publish_user_cover);
        editText = findViewById(R.id.detail_publish_edit);
        emojiButton = findViewById(R.id.detail_publish_emoji);
        emojiButton.setOnClickListener(this);
        postButton = findViewById(R.id.detail_publish_post);
        postButton.setOnClickListener(this);
        refreshUserCover();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    @Override
    public void onClick(View v) {
        Map<String, Object> params = new HashMap<>();
        if (v.getId() == R.id.detail_publish_post) {
            String content = editText.getText().toString();
            // Whitespace-only text is refused with a toast, but accepted text is sent untrimmed.
            if (TextUtils.isEmpty(content.trim())) {
                ToastUtils.showShortRes(R.string.comment_publish_empty);
                return;
            }
            params.put("publish_content", content);
            // Holds "" for a top-level comment or the reply target's comment id.
            params.put("reply_comment_id", editText.getTag());
        }
        listener.onEvent(v.getId(), params);
    }

    public void showKeyboardIcon() {
        emojiButton.setImageResource(R.drawable.keyboard_icon);
    }

    public void showEmojiIcon() {
        emojiButton.setImageResource(R.drawable.phiz_icon);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(editText, getContext());
        // Focus is cleared 100 ms after the hide request rather than at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.clearFocus();
            }
        }, 100);
    }

    public void showKeyboard() {
        KeyboardUtils.showKeyboard(editText, getContext());
        editText.requestFocus();
    }
}
