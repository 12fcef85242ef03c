/*
 * Hosts a comment input bar that overlays an activity: a text field capped at 400 characters, a
 * send button, an emoji toggle, and optional picture, avatar, reply-to and dim-background elements
 * chosen by a bit mask of FUNC_ flags. Its KeyboardLayout child reports when the soft keyboard is
 * shown or hidden, and handleKeyboardState records the keyboard height so the emoji panel can take
 * the same height and swap places with the keyboard. A private state value (idle, keyboard, emoji
 * grid, emoji strip) decides which of the keyboard, the grid frame and the horizontal emoji strip
 * is visible. Callers create it with an Activity, set listeners and flags, then call attachTo;
 * dismiss removes it and clears both listeners.
 */
package com.uc.vmlite.ui.ugc.videodetail.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiAdapter;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiEditText;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiHelper;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiRecyclerAdapter;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiRegistry;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.roundedimageview.RoundedImageView;
import com.uc.vmlite.widgets.swipeback.SwipeBackHelper;
import com.uc.vmlite.widgets.swipeback.SwipeBackLayout;
import com.elverix.base.log.Logger;
import com.elverix.base.util.CommonUtils;

import java.util.ArrayList;

public class EmojiInputView extends FrameLayout {

    /**
     * Bit flags combined into functions; each enables one optional feature and is tested with a
     * bitwise AND in updateFunctionVisibility, setState, onRootClick or onSendClick.
     */
    private static final int FUNC_EMOJI        = 1 << 0;
    private static final int FUNC_EMOJI_LIST   = 1 << 2;
    private static final int FUNC_DIALOG       = 1 << 3;
    private static final int FUNC_AUTO_HIDE    = 1 << 4;
    private static final int FUNC_CANCELABLE   = 1 << 5;
    private static final int FUNC_USER_COVER   = 1 << 6;
    private static final int FUNC_PIC          = 1 << 7;

    /**
     * Values of state; setState applies the visibility and keyboard changes for each one.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SHOW_KEYBOARD = 1;
    private static final int STATE_SHOW_EMOJI_FRAME = 2;
    private static final int STATE_SHOW_EMOJI_RECYCLER = 3;

    /**
     * Maximum text length; the LengthFilter enforces it on typed input, and insertText checks the
     * same 400-character limit for inserted emoji.
     */
    private static final int MAXWITH_EMOJI = 400;

    /**
     * onSend receives the trimmed text, onDismiss the raw text at dismissal, and onTextChanged
     * fires after every edit.
     */
    public interface EditListener {
        void onSend(String text);

        void onDismiss(String text);

        void onTextChanged(String text);
    }

    /**
     * onKeyboardVisibilityChanged is also raised with the saved panel height when the emoji grid
     * or strip state replaces the keyboard, so the host sees the input area as still raised.
     */
    public interface ExtraListener {
        void onEmojiToggle();

        void onReplyCleared();

        void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight);

        void onPicClicked();
    }

    private KeyboardLayout keyboardLayout;
    private View emojiPanel;
    private EmojiEditText editText;
    private ImageView postButton;
    private ImageView emojiButton;
    private View backSpaceButton;
    private GridView emojiGrid;
    private RecyclerView emojiRecycler;
    private EmojiAdapter emojiAdapter;
    private ViewGroup emojiFrame;
    private View dimView;
    private RoundedImageView userCover;
    private EditListener editListener;
    private ExtraListener extraListener;
    /**
     * attachTo can set this before the view is attached, and onAttachedToWindow then applies it
     * through setState.
     */
    private int state = STATE_IDLE;
    /**
     * Height in pixels of the last shown keyboard, used to size the emoji panel; 0 means unknown,
     * and entering STATE_IDLE resets it to 0.
     */
    private int panelHeight;
    /**
     * Starts at 0, so no optional feature shows until setFunction or setFunctionWithDefault runs.
     */
    private int functions;
    private ImageView picButton;
    private TextView replyText;
    private ImageView replyTextClose;

    /**
     * @param activityContext rely on a activity context
     */
    public EmojiInputView(Context activityContext) {
        super(activityContext, null);
        // The context is cast to Activity for keyboard hiding and swipe-back lookup, so any other
        // context is rejected at once.
        if (!(activityContext instanceof Activity)) {
            throw new IllegalArgumentException("EmojiEditView rely on a activity context");
        }
        functions = 0;
        // Views must be inflated first, because focusing, wiring listeners and applying the empty
        // function mask all touch the views found here.
        initViews();
        focusEditText();
        setupListeners();
        updateFunctionVisibility();
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public void setExtraListener(ExtraListener extraListener) {
        this.extraListener = extraListener;
    }

    // 设置自定义编辑框hint
    public void setHint(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setFunctionWithDefault(int func) {
        // Adds dialog dimming, auto-hide after sending, tap-outside cancel and the avatar to the
        // caller's flags; passing FUNC_EMOJI, for example, leaves five bits set.
        this.functions = func | FUNC_DIALOG | FUNC_AUTO_HIDE | FUNC_CANCELABLE | FUNC_USER_COVER;
        updateFunctionVisibility();
    }

    public void setFunction(int function) {
        this.functions = function;
        updateFunctionVisibility();
    }

    public void setText(String text) {
        editText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            // Moves the cursor past the last character so typing continues at the end.
            editText.setSelection(text.length());
        }
    }

    public void setReplyTo(String userName) {
        // An empty name hides the reply label and its close button; otherwise the label shows the
        // formatted reply string, parsed as HTML.
        if (CommonUtils.isEmpty(userName)) {
            replyText.setVisibility(GONE);
            replyTextClose.setVisibility(GONE);
        } else {
            replyText.setVisibility(VISIBLE);
            replyTextClose.setVisibility(VISIBLE);
            replyText.setText(Html.fromHtml(DeviceUtils.getFormattedString(R.string.comment_reply_to, new Object[]{userName})));
        }
    }

    // Detaches this view and releases its listeners.
    public void dismiss() {
        // Undoes the swipe-back tracking from attachTo: keyboardLayout is untracked here and
        // emojiPanel in unlockSwipeBack.
        SwipeBackLayout swipeBackLayout = SwipeBackHelper.getInstance().getSwipeBackLayout((Activity) getContext());
        if(swipeBackLayout != null){
            swipeBackLayout.removeTrackedView(keyboardLayout);
        }
        unlockSwipeBack();
        // Only an attached view reports onDismiss, returns to idle (hiding the keyboard and
        // zeroing panelHeight) and removes itself; once detached, a repeated call only repeats the
        // untracking and listener clearing.
        if (getParent() != null) {
            if (editListener != null) {
                editListener.onDismiss(editText.getText().toString());
                editListener = null;
            }
            setState(STATE_IDLE);
            ((ViewGroup) getParent()).removeView(this);
        }
        // Listeners are cleared even when the view was not attached, so they must be set again
        // before the next attachTo.
        editListener = null;
        extraListener = null;
    }

    private void initViews() {
        keyboardLayout = (KeyboardLayout) ViewUtils.inflateView(this, getLayoutResId());
        // The inflated layout gets a fixed height equal to the window height and is pinned to the
        // top.
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.getWindowHeight(getContext()));
        layoutParams.gravity = Gravity.TOP;
        addView(keyboardLayout, layoutParams);

        emojiPanel = keyboardLayout.findViewById(R.id.emoji_panel);
        editText = keyboardLayout.findViewById(R.id.edit_text);
        postButton = keyboardLayout.findViewById(R.id.post);
        emojiButton = keyboardLayout.findViewById(R.id.emoji);
        emojiGrid = keyboardLayout.findViewById(R.id.emoji_grid);
        backSpaceButton = keyboardLayout.findViewById(R.id.back_space);
        picButton = (ImageView) keyboardLayout.findViewById(R.id.btn_pic);
        dimView = keyboardLayout.findViewById(R.id.dim);
        emojiRecycler = findViewById(R.id.detail_publish_emoji_recycler);
        replyText = findViewById(R.id.reply_text);
        emojiFrame = findViewById(R.id.emoji_frame);
        replyTextClose = findViewById(R.id.reply_text_close);
        // Enlarges the close button's touch target by 10dp around the small icon.
        ViewUtils.expandTouchArea(replyTextClose, DensityUtils.dpToPx(10));
        replyTextClose.setOnClickListener(v -> onReplyCloseClick(v));
    }

    private void onReplyCloseClick(View v) {
        // Hides the reply label first, then lets the host drop its reply target.
        setReplyTo(null);
        if (extraListener != null) {
            extraListener.onReplyCleared();
        }
    }

    private void focusEditText() {
        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus is taken during construction so the field is ready when setState posts
        // showKeyboard.
        editText.requestFocus();
    }

    private void setupListeners() {
        // Caps typed or pasted text at MAXWITH_EMOJI characters; emoji added through insertText
        // are checked separately.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAXWITH_EMOJI)});
        keyboardLayout.setOnClickListener(v -> onRootClick(v));
        // Show and hide events from the layout's global-layout tracking drive state changes in
        // handleKeyboardState.
        keyboardLayout.setKeyboardListener((shown, height) -> handleKeyboardState(shown, height));

        editText.setOnKeyListener((v, keyCode, event) -> onEditKey(v, keyCode, event));
        postButton.setOnClickListener(v -> onSendClick(v));
        emojiButton.setOnClickListener(v -> onEmojiButtonClick(v));
        picButton.setOnClickListener(v -> onPicClick(v));

        setupEmojiGrid();
        setupEmojiRecycler();

        backSpaceButton.setOnClickListener(v -> onBackSpaceClick(v));
        // userCover must be found here, before the constructor calls updateFunctionVisibility,
        // which sets its visibility.
        userCover = (RoundedImageView) findViewById(R.id.detail_publish_user_cover);
        refreshUserAvatar();
    }

    private void onRootClick(View v) {
        // A tap on the root dismisses only when FUNC_CANCELABLE is set; dismiss runs 100 ms after
        // the request to hide the keyboard.
        if ((functions & FUNC_CANCELABLE) > 0) {
            KeyboardUtils.hideActivityKeyboard((Activity) getContext());
            keyboardLayout.postDelayed(() -> dismiss(), 100);
        }
    }

    /**
     * When the keyboard appears, its height becomes panelHeight and is saved through EmojiHelper
     * so later attachments can size the panel before any keyboard event; then the panel is resized
     * and the state set to keyboard. If it hides while the state is still keyboard and a height
     * was recorded, the view dismisses. If it hides because setState already switched to the grid
     * or strip, only the emoji strip is hidden.
     */
    private void handleKeyboardState(boolean shown, int keyboardHeight) {
        if (shown) {
            panelHeight = keyboardHeight;
            EmojiHelper.saveSoftKeyboardHeight(panelHeight);
            updatePanelHeight();
            setState(STATE_SHOW_KEYBOARD);
            if (extraListener != null) {
                extraListener.onKeyboardVisibilityChanged(true, keyboardHeight);
            }
        } else {
            if (panelHeight != 0 && state == STATE_SHOW_KEYBOARD) {
                dismiss();
            } else if (state != STATE_SHOW_KEYBOARD) {
                emojiRecycler.setVisibility(GONE);
            }
        }
    }

    private boolean onEditKey(View v, int keyCode, KeyEvent event) {
        // Back pressed while the field has focus dismisses the view and consumes the key; every
        // other key passes through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    private void onSendClick(View v) {
        String content = editText.getText().toString();
        // Whitespace-only text shows a toast and leaves the field unchanged; otherwise the trimmed
        // text is sent, so "  hi " is sent as "hi".
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.showShortRes(R.string.comment_publish_empty);
            return;
        }
        if (editListener != null) {
            editListener.onSend(content.trim());
        }
        // The field is cleared before the optional auto-hide, so the onDismiss that follows
        // receives an empty string.
        editText.setText("");
        if ((functions & FUNC_AUTO_HIDE) > 0) {
            dismiss();
        }
    }

    private void onEmojiButtonClick(View v) {
        if (extraListener != null) {
            extraListener.onEmojiToggle();
        }
        // Toggles between grid and keyboard; from idle or the strip state it goes to the grid.
        if (state != STATE_SHOW_EMOJI_FRAME) {
            setState(STATE_SHOW_EMOJI_FRAME);
        } else {
            setState(STATE_SHOW_KEYBOARD);
        }
    }

    private void onPicClick(View v) {
        if (extraListener != null) {
            extraListener.onPicClicked();
        }
    }

    private void onBackSpaceClick(View v) {
        // Sends a synthetic delete key so the edit text applies its own delete handling at the
        // cursor.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public void refreshUserAvatar() {
        // When logged out nothing is loaded, and the avatar view keeps whatever it already shows.
        if (LoginHelper.isLoggedIn()) {
            UserInfoUtils.loadAvatar(LoginHelper.getCurrentUser().getAvatar_url(), userCover);
        }
    }

    private void updateFunctionVisibility() {
        if ((functions & FUNC_EMOJI) > 0) {
            emojiButton.setVisibility(VISIBLE);
        } else {
            emojiButton.setVisibility(GONE);
        }

        if ((functions & FUNC_PIC) > 0) {
            picButton.setVisibility(VISIBLE);
        } else {
            picButton.setVisibility(GONE);
        }

        // Without FUNC_DIALOG the dim layer is INVISIBLE rather than GONE, so it keeps its space
        // in the layout; attachTo fades it in only when it is VISIBLE.
        if ((functions & FUNC_DIALOG) > 0) {
            dimView.setVisibility(VISIBLE);
        } else {
            dimView.setVisibility(INVISIBLE);
        }

        // Whether the root is clickable decides if onRootClick can fire at all.
        if ((functions & FUNC_CANCELABLE) > 0) {
            keyboardLayout.setClickable(true);
        } else {
            keyboardLayout.setClickable(false);
        }

        if ((functions & FUNC_USER_COVER) > 0) {
            userCover.setVisibility(VISIBLE);
        } else {
            userCover.setVisibility(GONE);
        }
    }

    private void setupEmojiGrid() {
        // The grid is filled with a new list holding the keys EmojiRegistry.getKeys(0) returns; a
        // tap inserts the emoji at that position.
        emojiAdapter = new EmojiAdapter(getContext(), new ArrayList<>(EmojiRegistry.getKeys(0)));
        emojiGrid.setAdapter(emojiAdapter);
        // A transparent selector removes the default press highlight.
        emojiGrid.setSelector(new ColorDrawable(0));
        emojiGrid.setOnItemClickListener((parent, view, position, id) -> onEmojiItemClick(parent, view, position, id));
        final int padding = DensityUtils.dpToPx(16);
        final int spacing = DensityUtils.dpToPx(8);
        emojiGrid.setBackgroundColor(Color.WHITE);
        // Seven columns with 16dp padding and 8dp gaps; with clipToPadding off, rows scroll
        // through the padding.
        emojiGrid.setNumColumns(7);
        emojiGrid.setPadding(padding, padding, padding, padding);
        emojiGrid.setClipToPadding(false);
        emojiGrid.setHorizontalSpacing(spacing);
        emojiGrid.setVerticalSpacing(spacing);
        emojiGrid.setVerticalScrollBarEnabled(false);
    }

    private void onEmojiItemClick(AdapterView<?> parent, View view, int position, long id) {
        insertText(emojiAdapter.getEmojiAt(position));
    }

    private void setupEmojiRecycler() {
        EmojiRecyclerAdapter adapter = new EmojiRecyclerAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal strip of emoji shown with the keyboard when FUNC_EMOJI_LIST is set; taps use
        // the same insertText as the grid.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        emojiRecycler.setLayoutManager(layoutManager);
        emojiRecycler.setAdapter(adapter);
        adapter.setItemClickListener(emoji -> insertText(emoji));
    }

    private void insertText(String emoji) {
        // Inserts at the selection start without replacing a selection; text "ab" with the cursor
        // at 1 and a two-character emoji gives "a", the emoji, then "b", with the cursor at 3. A
        // result over 400 characters is dropped and the text stays as it was.
        int insertIndex = editText.getSelectionStart();
        StringBuilder sb = new StringBuilder(editText.getText().toString());
        sb.insert(insertIndex, emoji);
        if(sb.toString().length() > 400) {
            return;
        }
        editText.setText(sb.toString());
        editText.setSelection(insertIndex + emoji.length());
    }

    private void setState(int state) {
        // state is written before the keyboard calls below, so the keyboard events they trigger
        // see the new value; this is why handleKeyboardState does not dismiss when the keyboard
        // hides for the emoji grid.
        this.state = state;
        switch (state) {
            case STATE_IDLE:
                panelHeight = 0;
                KeyboardUtils.hideKeyboard(editText, getContext());
                break;
            case STATE_SHOW_KEYBOARD:
                emojiButton.setImageResource(R.drawable.phiz_icon);
                emojiFrame.setVisibility(GONE);
                // The emoji strip appears with the keyboard only when FUNC_EMOJI_LIST is set.
                if((functions & FUNC_EMOJI_LIST) > 0) {
                    emojiRecycler.setVisibility(VISIBLE);
                }
                // Showing the keyboard is posted to the next pass of the message loop, after the
                // visibility changes above.
                post(() -> showKeyboard());
                break;
            case STATE_SHOW_EMOJI_FRAME:
                emojiFrame.setVisibility(VISIBLE);
                emojiRecycler.setVisibility(GONE);
                emojiButton.setImageResource(R.drawable.keyboard_icon);
                KeyboardUtils.hideKeyboard(editText, getContext());
                if (extraListener != null) {
                    // The grid takes the keyboard's place, so the host is told the input area is
                    // still raised by panelHeight.
                    extraListener.onKeyboardVisibilityChanged(true, panelHeight);
                }
                break;
            // Same as the grid state except that the grid frame stays hidden; in this class only a
            // value passed to attachTo can lead here.
            case STATE_SHOW_EMOJI_RECYCLER:
                emojiFrame.setVisibility(GONE);
                emojiButton.setImageResource(R.drawable.phiz_icon);
                emojiRecycler.setVisibility(GONE);
                KeyboardUtils.hideKeyboard(editText, getContext());
                if (extraListener != null) {
                    extraListener.onKeyboardVisibilityChanged(true, panelHeight);
                }
                break;
            default:
                break;
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(editText, getContext());
    }

    public void attachTo(ViewGroup parent, int state) {
        // The requested state is only stored here; onAttachedToWindow applies it once the view is
        // in the window.
        this.state = state;
        SwipeBackLayout swipeBackLayout = SwipeBackHelper.getInstance().getSwipeBackLayout((Activity) getContext());
        if(swipeBackLayout != null){
            swipeBackLayout.addTrackedView(keyboardLayout);
        }
        lockSwipeBack();
        ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
        int savePaneHeight = EmojiHelper.getSoftKeyboardHeight();
        // The panel is presized from the saved keyboard height, or half the screen height when
        // none was saved, so it matches the keyboard before any keyboard event.
        layoutParams.height = savePaneHeight == 0 ? DensityUtils.getScreenHeight() / 2 : savePaneHeight;
        // A saved height equal to the MATCH_PARENT constant (-1) falls back to a third of the
        // window height.
        if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = DensityUtils.getWindowHeight(getContext()) / 3;
        }
        emojiPanel.setLayoutParams(layoutParams);
        // Removing the view from any previous parent first allows it to be attached to a different
        // container.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.getWindowHeight(getContext()));
        // Fades the dim layer in over 300 ms when FUNC_DIALOG made it visible.
        if (dimView.getVisibility() == VISIBLE) {
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(300);
            dimView.startAnimation(alpha);
        }
    }

    // 锁定返回手势
    private void lockSwipeBack() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        // Each view tracked here is untracked by unlockSwipeBack, which dismiss calls.
        final SwipeBackLayout locker = SwipeBackHelper.getInstance().getSwipeBackLayout((Activity) getContext());
        if (locker == null) {
            return;
        }
        locker.addTrackedView(emojiPanel);
    }

    // 解除锁定返回手势
    private void unlockSwipeBack() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        final SwipeBackLayout locker = SwipeBackHelper.getInstance().getSwipeBackLayout((Activity) getContext());
        if (locker == null) {
            return;
        }
        locker.removeTrackedView(emojiPanel);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only logs the bounds for debugging.
        super.onLayout(changed, left, top, right, bottom);
        Logger.logDebug(EmojiInputView.class.getSimpleName(), String.format("onLayout %d,%d,%d,%d", left, top, right, bottom));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Logger.logDebug(EmojiInputView.class.getSimpleName(), String.format("onSizeChanged w:%d,h:%d", w, h));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unless the view is attached in the keyboard state, the panel height comes from the saved
        // keyboard height or falls back to half the screen height, so a 1920 px screen gives 960.
        if (state != STATE_SHOW_KEYBOARD) {
            panelHeight = EmojiHelper.getSoftKeyboardHeight();
            if (panelHeight <= 0) {
                panelHeight = (int) (DensityUtils.getScreenHeight() / 2.f);
            }
            updatePanelHeight();
        }
        setState(state);
        // The watcher is added on attach and removed on detach, so repeated attach cycles never
        // register it twice.
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Sets the send icon and forwards each change to editListener after the edit is applied.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private String lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (text.trim().length() > 0) {
                postButton.setImageResource(R.drawable.detail_publish_send_enable);
            } else {
                postButton.setImageResource(R.drawable.detail_publish_send_enable);
            }
            lastText = text;
            if(editListener != null) {
                editListener.onTextChanged(s.toString());
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears focus and tells the host the input area is gone, with height 0.
        editText.clearFocus();
        if (extraListener != null) {
            extraListener.onKeyboardVisibilityChanged(false, 0);
        }
        editText.removeTextChangedListener(textWatcher);
    }

    private void updatePanelHeight() {
        // Without a handler the view is not attached yet; attachTo has already presized the panel,
        // and onAttachedToWindow calls this again.
        if (getHandler() == null) {
            return;
        }
        int height = this.panelHeight;
        // A height of zero falls back to half the screen height.
        if (panelHeight == 0) {
            height = DensityUtils.getScreenHeight() / 2;
        }
        ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
        layoutParams.height = height;
        emojiPanel.setLayoutParams(layoutParams);
    }

    public boolean isAttached() {
        // True while the view has a parent, which attachTo sets and dismiss clears.
        return getParent() != null;
    }

    private int getLayoutResId() {
        return R.layout.widget_emoji_edit;
    }
}
