/*
 * Chat-list page. Once inflated, it finds its loading, empty and list views, sets up a vertical
 * RecyclerView with a ChatListAdapter, and creates the presenter. The presenter's model then feeds
 * lists in through onChanged. Each list replaces the adapter's data and switches between the list
 * and the empty view; as an IMPage, it exposes its presenter, its title and itself.
 */
package com.uc.vmlite.ui.ugc.im.ui.chatlist;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.ui.main.IMPage;

import java.util.List;

public class ChatListView extends LinearLayout implements Observer<List<ImUserInfo>>, IMPage {

    private View loadingView;
    private View emptyView;
    private RecyclerView recyclerView;

    private ChatListAdapter adapter;
    private ChatListPresenter presenter;

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All fields are set here, so the view must come from layout inflation; if it is constructed
     * directly, showLoading or setChats would hit null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = findViewById(R.id.loadingProgressBar);
        emptyView = findViewById(R.id.lay_empty);
        recyclerView = findViewById(R.id.rv_message);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A fixed size tells RecyclerView that content changes never resize it, which spares a
        // relayout on each update.
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(0xffffffff);
        adapter = new ChatListAdapter();
        recyclerView.setAdapter(adapter);

        presenter = new ChatListPresenter(getContext(), this);
        // With the presenter as the adapter's listener, row taps and long presses reach the
        // presenter.
        adapter.setItemListener(presenter);
    }

    @Override
    public void onChanged(List<ImUserInfo> chats) {
        setChats(chats);
    }

    public void setChats(List<ImUserInfo> chats) {
        hideLoading();
        adapter.setChats(chats);
        // A null or empty list shows the empty view; loading is hidden either way.
        if (chats == null || chats.isEmpty()) {
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // Skips a redundant visibility change when loading is already gone.
        if (loadingView.getVisibility() != GONE) {
            loadingView.setVisibility(GONE);
        }
    }

    @Override
    public ChatListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public int getTitleRes() {
        return R.string.im_tab_message;
    }

    @Override
    public View getView() {
        return this;
    }
}
