/*
 * Draws a chat screen with a title, message list, input bar and follow prompt, and relays user
 * actions to a ChatInputCallback set after construction. List changes arrive as ChatUpdate
 * objects, either through direct updateChat calls or through onChanged as an Observer. They are
 * applied to an inner adapter that picks a row layout by whether the sender is the local user. Row
 * taps go to the MessageActionListener handed to each row at bind time, and reaching the list top
 * calls the callback's onRefresh.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.ui.ugc.im.ui.chat.item.ChatItemFactory;
import com.uc.vmlite.ui.ugc.im.ui.chat.item.ChatItemView;
import com.uc.vmlite.widgets.KeyboardLayout;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;

import java.util.List;

public class ChatView extends FrameLayout implements View.OnClickListener, Observer {

    private RecyclerViewWithHeaderAndFooter recyclerView;
    private ChatAdapter adapter;
    private TextView titleView;
    private EditText inputView;
    private View editLayout;
    private View titleLayout;
    private ImageView inputTypeView;
    private TextView sendView;
    private ChatInputCallback callback;
    private FollowGuideView followGuideView;
    private MessageActionListener itemListener;
    /**
     * Set by the first type 1 update, so only that prepend jumps to the bottom; later prepends do
     * not scroll.
     */
    private boolean initialScrollDone = false;

    public ChatView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.chat_window, this, true);
        titleView = (TextView) findViewById(R.id.tv_chat_title);
        inputView = (EditText) findViewById(R.id.et_chat_input);
        editLayout = findViewById(R.id.comment_edit_layout);
        titleLayout = findViewById(R.id.title_layout);
        inputTypeView = (ImageView) findViewById(R.id.input_edit_img);
        sendView = (TextView) findViewById(R.id.bt_chat_send);
        followGuideView = (FollowGuideView) findViewById(R.id.follow_guide_layout);

        recyclerView = (RecyclerViewWithHeaderAndFooter) findViewById(R.id.rc_chat_content_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ChatAdapter();
        recyclerView.setAdapter(adapter);

        // Typed or pasted text beyond 400 characters is cut off by the filter.
        inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(400) });
        sendView.setOnClickListener(this);
        inputTypeView.setOnClickListener(this);
        findViewById(R.id.iv_chat_back).setOnClickListener(this);
        findViewById(R.id.iv_chat_more).setOnClickListener(this);
        ((KeyboardLayout)findViewById(R.id.keyboard_main_layout)).setKeyboardListener(new KeyboardLayout.OnKeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean show, int keyboardHeight) {
                if (null != callback) {
                    callback.onKeyboardChanged(show, keyboardHeight);
                }
            }
        });

        recyclerView.setOnScrollCallback(new RecyclerViewWithHeaderAndFooter.OnScrollCallback() {
            @Override
            public void onScrollUp(RecyclerView recyclerView, int dy) {
            }

            @Override
            public void onScrollDown(RecyclerView recyclerView, int dy) {
            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onReachTop() {
                // Scrolling to the top of the list asks the callback to refresh; no other scroll
                // event in this listener acts.
                if (null != callback) {
                    callback.onRefresh();
                }
            }

            @Override
            public void onReachBottom() {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    public void setViewCallback(ChatInputCallback callback) {
        this.callback = callback;
    }

    public void setOnItemClickListener(MessageActionListener listener) {
        this.itemListener = listener;
    }

    public EditText getEditText() {
        return inputView;
    }

    public View getEditLayout() {
        return editLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View getTitleLayout() {
        return titleLayout;
    }

    public ImageView getInputType() {
        return inputTypeView;
    }

    public void setChatUserInfo(ImUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        titleView.setText(userInfo.getUserName());
    }

    public FollowGuideView getFollowGuideView() {
        return followGuideView;
    }

    public void updateChat(ChatUpdate update) {
        if (update == null) {
            return;
        }
        switch (update.type) {
            case 0:
                List<ImMessage> list = update.messages;
                adapter.appendData(list);
                // Posting defers the scroll to a later turn of the UI thread, after appendData has
                // returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                });
                break;
            case 1:
                list = update.messages;
                // Messages are prepended at index 0; the first such update scrolls to the last row
                // so the screen opens at the newest message.
                adapter.insertData(0, list);
                if (!initialScrollDone) {
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    initialScrollDone = true;
                }
                break;
            case 2:
                // Replaces the single message at position with every message in update.messages;
                // position must be a valid index and messages must be non-null or the list call
                // throws, and only that one index is reported changed.
                adapter.getDataList().remove(update.position);
                adapter.getDataList().addAll(update.position, update.messages);
                adapter.notifyItemChanged(update.position);
                break;
            case 3:
                // Removes one message and rebinds all rows, which also recomputes the tags and
                // time labels of the rows that followed it.
                adapter.getDataList().remove(update.position);
                adapter.notifyDataSetChanged();
                break;
            case 4:
                list = update.messages;
                // Replaces the whole list; update types other than 0 to 4 change nothing.
                adapter.setData(list);
                break;
        }
    }

    @Override
    public void onChanged(Object o) {
        // The observed value must be a ChatUpdate or the cast throws; a null value is ignored by
        // updateChat.
        updateChat((ChatUpdate) o);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_chat_send:
                String content = inputView.getText().toString();
                // Empty input sends nothing, and the field is cleared only when a callback took
                // the text, so the text is kept otherwise.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                if (null != callback) {
                    callback.sendText(content);
                    inputView.setText("");
                }
                break;
            case R.id.input_edit_img:
                if (null != callback) {
                    callback.onInputToggle();
                }
                break;
            case R.id.iv_chat_back:
                ((Activity) getContext()).finish();
                break;
            case R.id.iv_chat_more:
                if (null != callback) {
                    callback.onMoreClick();
                }
                break;
        }
    }

    private class ChatAdapter extends BaseRecyclerAdapter<ImMessage> {

        @Override
        protected int getDataItemViewType(int position) {
            // View type 0 marks the local user's messages and 1 marks everyone else's;
            // ChatItemFactory receives the same value.
            if (dataList.get(position).getIsSelf()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                case 1:
                    // getDataItemViewType returns only 0 or 1, both handled here; any other type
                    // would yield a null holder, which onBindDataViewHolder skips.
                    viewHolder = ChatItemFactory.createViewHolder(parent, viewType);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            View itemView = holder.itemView;
            itemView.setTag(position);
            ImMessage message = dataList.get(position);
            // the time label is shown when more than five minutes passed since the previous message
            boolean showTime = true;
            // Example: a previous message at 1,000,000 ms and this one at 1,300,000 ms differ by
            // exactly 300,000, so the label is hidden; one millisecond later it would show. Row 0
            // has no predecessor and always shows it.
            int preIndex = position - 1;
            if (preIndex >= 0 && preIndex < dataList.size()) {
                ImMessage preMessage = dataList.get(preIndex);
                if (message.getAcceptTime() - preMessage.getAcceptTime() <= 300000L) {
                    showTime = false;
                }
            }

            if (itemView instanceof ChatItemView) {
                // Sender details are fetched from the shared manager by the message's chat uid on
                // every bind, and itemListener is passed as it stands at that moment.
                String uid = message.getChatUid();
                ImUserInfo userInfo = ImMessageManager.getInstance().getConversation(uid);
                ((ChatItemView) itemView).bind(showTime, message, userInfo, position, itemListener);
            }
        }
    }
}
