/*
 * Presenter for the one-to-one chat screen: it resolves the peer from the launching intent, builds
 * the ChatView and a ChatMessageList whose update events the view observes under this presenter's
 * lifecycle, and serves as the view's callbacks for input, message actions, avatar clicks and the
 * follow guide. Lifecycle hooks load history on create, request the block relation on start, hide
 * the keyboard on stop and release the message list on destroy. The emoji panel and the soft
 * keyboard share the space under the input bar, and onInputToggle and onKeyboardChanged coordinate
 * the panel state, the keyboardRequested flag and translations of the input layout and message
 * list. The keyboard height is cached in AppConfig under soft_keyboard_height so the panel can be
 * placed before a keyboard is ever measured.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.R;
import com.uc.vmlite.blocklist.UserBlockManager;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.FollowRequest;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji.EmojiKeyboard;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji.EmojiPanel;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.ui.ugc.im.ui.MessageTextHelper;
import com.uc.vmlite.ui.ugc.im.ui.action.ItemActionListener;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.VideoPlayStatistics;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.utils.ToastUtils;

public class ChatPage extends LifecyclePresenter implements ItemActionListener, MessageActionListener, ChatInputCallback, ChatFollowGuideCallback {
    private Activity activity;
    private ChatMessageList messageList;
    private ChatView chatView;
    private ChatMenuHelper inputMenu;
    private ImUserInfo chatUser;
    private String chatUid;
    private String referSource;
    private EmojiPanel emojiPanel;
    /**
     * Set when onInputToggle itself opens or closes the keyboard, so the next onKeyboardChanged
     * treats the change as part of that switch and clears it.
     */
    private boolean keyboardRequested = false;

    ChatPage(Activity activity) {
        this.activity = activity;
        // Must run first: chatUid and chatUser, which every later step reads, are set here.
        readIntent(this.activity.getIntent());

        chatView = new ChatView(this.activity);
        chatView.setViewCallback(this);
        chatView.setOnItemClickListener(this);
        chatView.setChatUserInfo(ImMessageManager.getInstance().getConversation(chatUid));

        messageList = new ChatMessageList(this.activity, chatUid);
        // chatView is the observer and this presenter the owner, so updates reach the view only
        // while the presenter is started.
        messageList.observeEvents(this, chatView);
        this.activity.setContentView(chatView);

        emojiPanel = new EmojiPanel(new EmojiKeyboard(activity, new EmojiKeyboard.EmojiCallback() {
            @Override
            public void onEmojiSelected(int position, String emoji) {
                EditText editText = chatView.getEditText();
                int cursor = editText.getSelectionStart();
                StringBuilder stringBuilder = new StringBuilder(editText.getText().toString());
                // Inserts at the cursor and moves the cursor past the emoji; e.g. text of length
                // 2, cursor at 2 and an emoji of length 2 leave the cursor at 4.
                stringBuilder.insert(cursor, emoji);

                // An insert that would push the text over 400 chars is dropped without notice.
                if (stringBuilder.toString().length() > 400) {
                    return;
                }
                editText.setText(stringBuilder.toString());
                editText.setSelection(cursor + emoji.length());
            }

            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
                chatView.getEditLayout().setTranslationY(0f);
                chatView.getInputType().setImageResource(R.drawable.phiz_icon);
                if (KeyboardUtils.isKeyboardVisible(activity)) {
                    hideKeyboard();
                } else {
                    adjustRecyclerPosition(0f);
                }
            }

            @Override
            public void onDeleteKey() {
                // A DEL key-down makes the EditText delete as a hardware backspace would.
                chatView.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            @Override
            public int getInputHeight() {
                return chatView.getEditText().getHeight();
            }

            @Override
            public void onPageChanged(int position) {
                emojiPanel.setPage(position);
            }
        }));

        inputMenu = new ChatMenuHelper(activity);
        inputMenu.addActionListener(this);

        updateFollowGuide();

        Analytics.getInstance().logEvent("ugc_im", "action", "im_chat_enter",
                "userid", LoginHelper.getUid(), "chat_uid", chatUid, "follow", chatUser.hasFollow(),
                "mute", chatUser.hasMute(), "reply", chatUser.hasReply(), "refer", referSource);

    }

    /**
     * Shows the guide only when the peer is not followed and the stored dismissal time is -1 or at
     * least 24 hours old; e.g. dismissed 23 h ago keeps it hidden, 25 h ago shows it again.
     */
    private void updateFollowGuide() {
        long guideTime = AppConfig.getConfigLong("chat_follow_guide_time");
        if (!chatUser.hasFollow() && (guideTime == -1 || (System.currentTimeMillis() - guideTime >= 24 * 3600 * 1000))) {
            chatView.getFollowGuideView().setVisibility(View.VISIBLE);
            chatView.getFollowGuideView().bind(chatUser.getUserAvatar(), chatUser.getUserId(), this);
        }
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        messageList.loadHistory();
    }

    @Override
    protected void onStartImpl() {
        UserBlockManager.getInstance().fetchRelation(chatUid);
    }

    @Override
    protected void onStopImpl() {
        hideKeyboard();
    }

    @Override
    protected void onDestroyImpl() {
        messageList.release();
    }

    public boolean handleBackPressed() {
        // Any non-zero panel state means the panel is showing, so back closes it and the event is
        // consumed.
        if (emojiPanel.getState() != 0) {
            emojiPanel.hide();
            return true;
        }
        return false;
    }

    @Override
    public void sendText(String text) {
        if (checkBlocked()) {
            return;
        }
        // Built as a self-sent text from the current user to chatUid, with accept time now, which
        // the rate check in ChatMessageList reads on later sends.
        ImMessage message = new ImMessage();
        message.setContent(text);
        message.setIsSelf(true);
        message.setSendState(0);
        message.setSendUserId(LoginHelper.getUid());
        message.setReceiveUserId(chatUid);
        message.setAcceptTime(System.currentTimeMillis());
        message.setMsgType(0);
        messageList.sendMessage(message);
        // The panel is hidden even when ChatMessageList refuses the send.
        emojiPanel.hide();
    }

    @Override
    public void onRefresh() {
        messageList.loadHistory();
    }

    @Override
    public void onInputToggle() {
        if (checkBlocked()) {
            return;
        }
        // Three cases: keyboard to panel, panel back to keyboard, and opening the panel when
        // neither is showing.
        if (emojiPanel.getState() != 0 || KeyboardUtils.isKeyboardVisible(activity)) {
            keyboardRequested = true;

            if (KeyboardUtils.isKeyboardVisible(activity)) {
                // A closed panel is opened with show(); an open one is shown again and set to
                // state 2, the state in which a hidden keyboard leaves the panel up.
                if (emojiPanel.getState() == 0) {
                    emojiPanel.show();
                } else {
                    emojiPanel.showPanel();
                    emojiPanel.setState(2);
                }

                chatView.getInputType().setImageResource(R.drawable.keyboard_icon);
                hideKeyboard();
            } else {
                showKeyboard();
                // Back to the keyboard, state 2 drops to 1, so a later keyboard hide closes the
                // panel as well.
                if (emojiPanel.getState() == 2) {
                    emojiPanel.setState(1);
                }
                chatView.getInputType().setImageResource(R.drawable.phiz_icon);
            }
        } else {
            // With neither showing, the input layout is lifted by the cached height, or a third of
            // the screen if none is cached; e.g. on a 1920 px screen with nothing cached, 640 is
            // stored and the layout moves up 640.
            int keyboardHeight = AppConfig.getConfigInt("soft_keyboard_height") <= 0 ?
                    (DeviceUtils.getScreenHeight(activity) / 3) : AppConfig.getConfigInt("soft_keyboard_height");
            // Storing the fallback lets saveKeyboardHeight recognise it and replace it with the
            // first real height.
            AppConfig.setConfigInt("soft_keyboard_height", keyboardHeight);
            chatView.getEditLayout().setTranslationY(-keyboardHeight);
            emojiPanel.show();
            chatView.getInputType().setImageResource(R.drawable.keyboard_icon);
            adjustRecyclerPosition(-keyboardHeight);

        }
    }

    @Override
    public void onMoreClick() {
        Analytics.getInstance().logEvent("ugc_im", "action", "im_chat_more",
                "userid", LoginHelper.getUid(), "chat_uid", chatUid, "refer", referSource);
        Router.findRoute("/ChatSettings").withString("uid", chatUid).navigate();
    }

    @Override
    public void onKeyboardChanged(boolean visible, int height) {
        // The height is cached first so the adjustments below read the newest value.
        saveKeyboardHeight(height);
        // A change started by onInputToggle consumes the flag and places the list for the panel
        // (state 2, offset by the cached height) or for the keyboard (state 1, reset).
        if (keyboardRequested && emojiPanel.getState() != 0) {
            chatView.getEditLayout().setTranslationY(0f);
            keyboardRequested = false;
            if (emojiPanel.getState() == 2) {
                adjustRecyclerPosition(-AppConfig.getConfigInt("soft_keyboard_height"));
            } else if (emojiPanel.getState() == 1) {
                adjustRecyclerPosition(0f);
            }
            return;
        }
        if (visible) {
            chatView.getEditLayout().setTranslationY(0f);
            if (emojiPanel.getState() == 2) {
                emojiPanel.setState(1);
            }
            chatView.getInputType().setImageResource(R.drawable.phiz_icon);
        } else {
            // A hidden keyboard closes the panel unless state 2 says the panel replaced it.
            if (emojiPanel.getState() != 2) {
                chatView.getEditLayout().setTranslationY(0f);
                emojiPanel.hide();
            }
        }
        adjustRecyclerPosition(0f);
    }

    /**
     * trans 0 resets the list: scroll to the end and clear its translation. A non-zero trans asks
     * for room, but the list moves only when the blank space under the last visible item is
     * smaller than keyboard height plus input bar height, and then by exactly the shortfall; e.g.
     * blank 300 and boundary 700 give -400, while blank 800 leaves the list alone. Only whether
     * trans is zero matters.
     */
    private void adjustRecyclerPosition(float trans) {
        // With one message or none there is nothing to scroll or lift.
        if (messageList.getCount() <= 1) {
            return;
        }
        RecyclerView recyclerView = chatView.getRecyclerView();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final Rect visibleRect = new Rect();
        View last = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
        recyclerView.getChildVisibleRect(last, visibleRect, null);
        // blank is the window height below the status bar and title, minus where the last visible
        // item ends.
        int blank = DensityUtils.getWindowHeight(activity) - DensityUtils.getStatusBarHeight(activity) - chatView.getTitleLayout().getHeight() - visibleRect.top - last.getHeight();
        int boundary = AppConfig.getConfigInt("soft_keyboard_height") + chatView.getEditLayout().getHeight();


        if (trans == 0f || blank < boundary) {
            chatView.getRecyclerView().scrollToPosition(messageList.getCount() - 1);
            if (trans != 0f) {
                trans = -boundary + blank;
            }
            chatView.getRecyclerView().setTranslationY(trans);
        }
    }


    /**
     * The menu's codes are 1 delete, 3 copy and 4 resend, which ItemActionHelper hands to onReport,
     * onResend and onCopy.
     */
    @Override
    public void onCopy(int position, Object item) {
        resendMessage(position, (ImMessage) item);
    }

    @Override
    public void onDelete(int position, Object item) {
        onMessageSelected(position, (ImMessage) item);
    }

    @Override
    public void onReport(int position, Object item) {
        deleteMessage(position, (ImMessage) item);
    }

    @Override
    public void onResend(int position, Object item) {
        copyComment(position, (ImMessage) item);
    }

    private void hideKeyboard() {
        EditText edit = chatView.getEditText();
        KeyboardUtils.hideKeyboard(edit, activity);
        edit.clearFocus();
    }

    private void showKeyboard() {
        EditText edit = chatView.getEditText();
        KeyboardUtils.showKeyboard(edit, activity);
        edit.requestFocus();
    }

    private void saveKeyboardHeight(int height) {
        // Only an unset value or the screen/3 fallback is replaced, and heights of 0 or less are
        // ignored; e.g. on a 1920 px screen a stored 640 becomes a measured 780, and that 780 then
        // stays when later reports differ.
        if ((AppConfig.getConfigInt("soft_keyboard_height") <= 0
                || AppConfig.getConfigInt("soft_keyboard_height") == (DeviceUtils.getScreenHeight(activity) / 3)) && height > 0) {
            AppConfig.setConfigInt("soft_keyboard_height", height);
        }

    }

    public void resendMessage(int pos, ImMessage message) {
        ImMessageManager.getInstance().resendMessage(chatUid, message);
    }

    public void deleteMessage(int pos, ImMessage message) {
        ImMessageManager.getInstance().deleteMessage(message);
    }

    public void onMessageSelected(int pos, ImMessage message) {

    }

    public void copyComment(int pos, ImMessage message) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null, in which case nothing is copied and no toast shows.
        if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText("text", MessageTextHelper.getDisplayText(message)));
            ToastUtils.showShortRes(R.string.ugc_video_comment_copy_suc);
        }
    }

    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        chatUid = intent.getStringExtra("userid");
        referSource = intent.getStringExtra("refer");

        // An existing conversation wins over the intent's name, avatar and follow extras, which
        // are read only to build a new record.
        ImUserInfo existing = ImMessageManager.getInstance().getConversation(chatUid);
        if (existing != null) {
            chatUser = existing;
        } else {
            String nickName = intent.getStringExtra("username");
            String avatarUrl = intent.getStringExtra("useravatar");
            // Only the string "1" counts as followed; a missing extra means not followed.
            boolean follow = "1".equals(intent.getStringExtra("follow"));

            ImUserInfo temp = new ImUserInfo();
            temp.setUserId(chatUid);
            temp.setUserAvatar(avatarUrl);
            temp.setUserName(nickName);
            temp.setHasFollow(follow);
            chatUser = temp;
            // Registering the new record lets later getConversation(chatUid) calls, including the
            // ones in the constructor, find it.
            ImMessageManager.getInstance().addConversationIfAbsent(chatUser);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onActionViewClicked(int pos, View clickedView) {
        // The menu is anchored on the tapped view; its choices come back through this page's
        // ItemActionListener methods.
        inputMenu.show(clickedView, pos, messageList.getMessage(pos));
    }

    @Override
    public void onRowClick(int position) {

    }

    @Override
    public void onAvatarClick(boolean isSelf) {
        // Your own avatar opens the current user's profile and the other one opens the peer's;
        // refer is im either way.
        Router.findRoute("/UserInfo").withString("user_id", isSelf ? LoginHelper.getUid() : chatUser.getUserId()).withString("refer", "im").build().navigate();
    }

    private boolean checkBlocked() {
        // The relation for chatUid is requested in onStartImpl; this check gates sending and the
        // input toggle.
        if (UserBlockManager.getInstance().isBeenBlocked(chatUid)) {
            Toast.makeText(activity, R.string.blocked_message_tips, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void onFollowClick(String userId) {
        // On success the cached conversation's follow flag is set and a UGCFollowEvent is posted
        // on the default EventBus.
        FollowRequest.createSimple(userId, 7,
                VideoPlayStatistics.getPlayDetailWay(activity), new Callback2() {
            @Override
            public void onSuccess(Result result) {

                Toast.makeText(activity, R.string.settings_feedback_submit_title, Toast.LENGTH_SHORT).show();
                ImUserInfo imUser = ImMessageManager.getInstance().getConversation(userId);
                if (imUser != null) {
                    imUser.setHasFollow(true);
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new UGCFollowEvent(userId, 1));
            }

            @Override
            public void onError(Exception e) {

            }
        }).execute();

        // The guide is hidden right away, before the request returns, and no dismissal time is
        // stored.
        chatView.getFollowGuideView().setVisibility(View.GONE);

    }

    @Override
    public void onFollowGuideDismissed() {
        chatView.getFollowGuideView().setVisibility(View.GONE);
        // The stored time starts the 24 hour wait checked in updateFollowGuide.
        AppConfig.setConfigLong("chat_follow_guide_time", System.currentTimeMillis());

    }

}
